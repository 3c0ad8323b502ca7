package br.com.ralvelio.a900.ui.fragments;

/** @noinspection JavaDoc*/
public interface OnBackPressedListener
{
    /**
     * When the backKey is pressed, if one or more fragment is attached to this activity, this method is called giving the
     * Fragment the opportunity to handle the backKey pressed event.
     *
     * @return Return true id the Fragment will handle the event, OR
     *         false if the activity should continue to handle back.
     */
    public boolean onBackPressed();
}
