/*
 * Hosts one fragment container with a back stack. onCreate adds the root fragment from
 * createRootFragment once. showFragment replaces the container's content with animated
 * transitions, and every entry is pushed under its fragment's simple class name, the same name
 * sendToFragment and popBackStack look up. Back presses go first to a BaseFragment's
 * handleBackPressed, then either background the task at the root or pop. requestPermissionsSafely
 * and onRequestPermissionsResult pair up through request codes kept in pendingRequests.
 */
package com.mq.myvtg.base;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;

import com.mq.myvtg.util.Logger;
import com.mylumitel.selfcare.app.R;

public abstract class BaseActivity extends FragmentActivity {
    protected String tag = getClass().getSimpleName();

    /**
     * Static, so codes keep rising across all instances in the process; the first request uses
     * 1001.
     */
    private static int lastRequestCode = 1000;
    /**
     * Requests waiting for a result, keyed by request code; each entry is removed when its result
     * arrives.
     */
    private SparseArray<PermissionRequest> pendingRequests = new SparseArray<>();

    /**
     * What was asked for and which callback to run for each outcome.
     */
    class PermissionRequest {
        public String[] permissions;
        Runnable onGranted;
        Runnable onDenied;
    }

    protected abstract Fragment createRootFragment();

    public void showFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        // The first two animations play when moving forward, the last two when this entry is
        // popped.
        fragmentTransaction.setCustomAnimations(
                R.anim.enter_from_right,
                R.anim.exit_to_left,
                R.anim.enter_from_left,
                R.anim.exit_to_right);

        // The simple class name becomes the tag, which is how sendToFragment and popBackStack find
        // the fragment.
        fragmentTransaction.replace(R.id.fragment_container, fragment,
                fragment.getClass().getSimpleName());

        fragmentTransaction.addToBackStack(fragment.getClass().getSimpleName());
        fragmentTransaction.commit();
    }

    /**
     * Pass data and action to fragment
     *
     * @param action       name of action
     * @param fragmentName name of destination fragment
     * @param extra        extra data
     * @param object       object data
     */
    public void sendToFragment(String action, String fragmentName, String extra, Object object) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        // With no fragment under that tag, or one that is not a BaseFragment, nothing is
        // delivered.
        Fragment destFragment = fragmentManager.findFragmentByTag(fragmentName);
        if (destFragment instanceof BaseFragment)
            ((BaseFragment)destFragment).receiveData(action, extra, object);
    }

    /**
     * Runtime checks apply only on API 23 and up; below that, or when every permission is already
     * held, onGranted runs at once. Otherwise the request is stored under a fresh code and the
     * answer arrives later in onRequestPermissionsResult.
     */
    protected void requestPermissionsSafely(String[] permissions, Runnable onGranted, Runnable onDenied) {
        boolean isGranted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission: permissions) {
                if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                    isGranted = false;
            }
            if (!isGranted) {
                lastRequestCode++;

                PermissionRequest request = new PermissionRequest();
                request.permissions = permissions;
                request.onGranted = onGranted;
                request.onDenied = onDenied;

                pendingRequests.put(lastRequestCode, request);

                requestPermissions(permissions, lastRequestCode);
                return;
            }
        }

        onGranted.run();
    }

    public Fragment getCurrentFragment() {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        return fragmentManager.findFragmentById(R.id.fragment_container);
    }

    public boolean isRootScreen() {
        try {
            FragmentManager fragmentManager = this.getSupportFragmentManager();
            // The root fragment is itself on the back stack (see onCreate), so a count of 1 means
            // only the root is left.
            return (fragmentManager.getBackStackEntryCount() == 1);
        } catch (Exception e) {
            return false;
        }

    }

    @Override
    public void onBackPressed() {
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment != null && currentFragment instanceof BaseFragment) {
            // A true return means the fragment consumed the back press.
            if (((BaseFragment)currentFragment).handleBackPressed())
                return;
        }

        if (isRootScreen()) {
            // At the root the task goes to the background instead of popping the root entry.
            moveTaskToBack(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_activity);

        // A recreated activity gets its fragments and back stack, root included, from the saved state.
        if (savedInstanceState != null)
            return;

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment rootFragment = createRootFragment();
        fragmentTransaction.add(R.id.fragment_container, rootFragment,
                rootFragment.getClass().getSimpleName());

        fragmentTransaction.addToBackStack(rootFragment.getClass().getSimpleName());
        fragmentTransaction.commit();
    }

    public void popBackStack(String fragmentName) {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        // Only pops when something sits above the root; flags 0 removes the entries above the
        // named one and leaves it on top.
        if (fragmentManager.getBackStackEntryCount() > 1)
            fragmentManager.popBackStack(fragmentName, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.debug(tag, "onRequestPermissionsResult");
        PermissionRequest request = pendingRequests.get(requestCode);

        // Codes that requestPermissionsSafely did not store are ignored.
        if (request == null)
            return;

        // Removed before the callbacks run, so each request resolves only once.
        pendingRequests.delete(requestCode);

        // All three lengths must match. For example, two permissions asked with empty result
        // arrays counts as denied, even though the loop below finds no denial.
        boolean isAllGranted = request.permissions.length == permissions.length &&
                permissions.length == grantResults.length;

        for (int result: grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                isAllGranted = false;
                break;
            }
        }

        if (isAllGranted) {
            if (request.onGranted == null)
                return;

            request.onGranted.run();
        } else {
            if (request.onDenied == null)
                return;

            request.onDenied.run();
        }
    }
}
