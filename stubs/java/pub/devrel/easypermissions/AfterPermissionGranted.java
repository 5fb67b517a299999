// Stand-in for EasyPermissions' AfterPermissionGranted (pub.devrel.easypermissions), see EasyPermissions:
// marks a method (no arguments) to run once all permissions of the request code are granted.
package pub.devrel.easypermissions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AfterPermissionGranted {
    int value();
}
