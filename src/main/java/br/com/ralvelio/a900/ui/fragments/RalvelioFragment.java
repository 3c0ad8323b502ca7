package br.com.ralvelio.a900.ui.fragments;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.root.RalvelioSdk;
import br.com.ralvelio.a900.ui.activities.RalvelioActivity;

/**
 * Base class of every fragment shown by the {@link RalvelioActivity}.
 */
public abstract class RalvelioFragment extends Fragment implements OnBackPressedListener {

    /**
     * Gets the SDK instance.
     *
     * @return The {@link RalvelioSdk} singleton.
     */
    public RalvelioSdk getSdk() {
        return RalvelioSdk.getInstance();
    }

    /**
     * Gets the activity that hosts this fragment.
     *
     * @return The {@link RalvelioActivity} object.
     */
    public RalvelioActivity getRalvelioActivity() {
        return (RalvelioActivity) getActivity();
    }

    /**
     * Replaces the main fragment with an animation, adding the transaction to the back stack.
     *
     * @param fragmentManager A {@link FragmentManager} object.
     * @param fragment        The {@link Fragment} to be shown.
     */
    public void replaceFragmentWithAnimation(FragmentManager fragmentManager, Fragment fragment) {
        replaceFragmentWithAnimation(fragmentManager, fragment, null);
    }

    /**
     * Replaces the main fragment with an animation, adding the transaction to the back stack.
     *
     * @param fragmentManager A {@link FragmentManager} object.
     * @param fragment        The {@link Fragment} to be shown.
     * @param tag             A {@link String} with the fragment tag.
     */
    public void replaceFragmentWithAnimation(FragmentManager fragmentManager, Fragment fragment, String tag) {
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        transaction.replace(R.id.main_container, fragment, tag);
        transaction.addToBackStack(tag);
        transaction.commitAllowingStateLoss();
    }

    /**
     * By default the fragment does not handle the hardware back key: the {@link RalvelioActivity} does.
     *
     * @return <code>true</code> when the {@link RalvelioActivity} must handle the event.
     */
    @Override
    public boolean onBackPressed() {
        return true;
    }
}
