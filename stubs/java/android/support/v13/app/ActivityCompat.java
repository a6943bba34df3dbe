// Stand-in for support-v13's ActivityCompat: the v4 one (requestPermissions, shouldShowRequestPermissionRationale) under the v13 name.
package android.support.v13.app;

public class ActivityCompat extends android.support.v4.app.ActivityCompat {
}
