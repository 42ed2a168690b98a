/*
 * Robolectric tests of KeyInputService, the package's input method service. The first test checks
 * the merged manifest: the package must resolve a service for the input-method action, guarded by
 * BIND_INPUT_METHOD. The second drives the service through a ServiceController. It checks that the
 * static instance is set on create, that inputConnection is set on startInput, and that both are
 * cleared when the service is destroyed.
 */
package cloud.garrabex.fsy.Keyboard.Input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The input method: declared as one, it holds the text field's connection from the start of input until it ends. */
@RunWith(RobolectricTestRunner.class)
public class KeyInputServiceTest {

    @Test public void declaredAsTheAppsInputMethod() {
        Context context = RuntimeEnvironment.getApplication();
        // Only services of this package that answer the input-method intent are listed; the first
        // one must be KeyInputService.
        List<ResolveInfo> methods = context.getPackageManager()
                .queryIntentServices(new Intent("android.view.InputMethod").setPackage(context.getPackageName()), PackageManager.GET_META_DATA);
        assertEquals(KeyInputService.class.getName(), methods.get(0).serviceInfo.name);
        // The system binds an input method only if the service requires this permission, so the
        // manifest entry must declare it.
        assertEquals(Manifest.permission.BIND_INPUT_METHOD, methods.get(0).serviceInfo.permission);
    }

    @Test public void keepsTheConnectionWhileInputRunsAndDropsItWhenItEnds() {
        ServiceController<KeyInputService> controller = Robolectric.buildService(KeyInputService.class).create();
        KeyInputService service = controller.get();
        // create() alone is enough to set the static instance.
        assertSame(service, KeyInputService.instance);
        // The interface the system would receive; calling startInput on it is how the service gets
        // its connection.
        InputMethod method = (InputMethod) service.onCreateInputMethodInterface();
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        EditorInfo info = new EditorInfo();
        // A real EditText supplies the connection, so the checks compare references with
        // assertSame rather than equality.
        InputConnection connection = field.onCreateInputConnection(info);

        method.startInput(connection, info);                    // the system starts input on the field
        assertSame(connection, service.inputConnection);
        controller.destroy();                                   // input ends with the service
        assertNull(service.inputConnection);
        assertNull(KeyInputService.instance);
    }
}
