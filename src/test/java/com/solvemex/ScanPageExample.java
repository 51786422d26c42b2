/*
 * Runs a scan component by hand under Robolectric. It builds an activity with the camera
 * permission granted, registers a back and a front camera, mounts the component's view in the
 * activity and prints every event the component fires. Then it applies two optional system
 * properties in order: scanAttribute, a JSON object of custom attributes, and calls, a JSON array
 * of method calls.
 */
package com.solvemex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.ui.action.BasicComponentData;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class ScanPageExample {

    /**
     * Camera ids 0 and 1 get facing 0 and 1, the values of CAMERA_FACING_BACK and
     * CAMERA_FACING_FRONT, so a request for either facing finds a camera.
     */
    static void addBackAndFrontCameras() {
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
    }

    static ScanView create(Activity activity, WXSDKInstance.EventListener page) {
        WXSDKInstance instance = new WXSDKInstance(activity);
        instance.setEventListener(page);
        ScanView scanView = new ScanView(instance, null, new BasicComponentData());
        scanView.createView();
        activity.setContentView(scanView.getHostView());
        // Runs what creating and attaching the view posted to the main looper, so that work is
        // done before the caller inspects the component.
        shadowOf(Looper.getMainLooper()).idle();
        return scanView;
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        addBackAndFrontCameras();
        ScanView scanView = create(activity, (type, params) -> System.out.println(type + " " + JSON.toJSONString(params)));
        System.out.println("opened camera " + ShadowCamera.getLastOpenedCameraId());
        String scanAttribute = System.getProperty("scanAttribute");
        if (scanAttribute != null) {
            scanView.setCustomAttribute(JSON.parseObject(scanAttribute));
        }
        for (Object item : JSON.parseArray(System.getProperty("calls", "[]"))) {
            JSONArray call = (JSONArray) item;
            // Each call is an array of a method name followed by its arguments. The first public
            // JSMethod-annotated method with that name is chosen, and each following element is
            // converted to that method's parameter type. An entry therefore needs at least as many
            // elements after the name as the method has parameters.
            Method method = Arrays.stream(ScanView.class.getMethods()).filter(m -> m.isAnnotationPresent(JSMethod.class)
                    && m.getName().equals(call.getString(0))).findFirst().orElse(null);
            if (method == null) {
                System.out.println("no method " + call.getString(0));
                continue;
            }
            Object[] args = new Object[method.getParameterCount()];
            for (int i = 0; i < args.length; i++) {
                args[i] = call.getObject(i + 1, method.getParameterTypes()[i]);
            }
            method.invoke(scanView, args);
        }
    }
}
