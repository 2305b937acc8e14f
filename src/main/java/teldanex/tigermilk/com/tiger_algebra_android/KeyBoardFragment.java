/*
 * Hosts one page of the custom keyboard. onCreateView inflates the layout, builds a CustomKeyboard
 * around its CustomKeyboardView, attaches it to the activity's inputEitText field, and picks the
 * keyboard type from the "index" argument. It also installs a layout listener on the activity's
 * content view that hides the system soft keyboard whenever it appears to open. onDestroyView
 * removes that same listener through the stored field.
 */
package teldanex.tigermilk.com.tiger_algebra_android;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import teldanex.tigermilk.com.tiger_algebra_android.activities.MainActivity;

public class KeyBoardFragment extends Fragment {
    private TextView tv_text;
    private CustomKeyboard mCustomKeyboard;
    /**
     * Kept in a field so that onDestroyView can unregister the exact instance added in
     * setKeyboardAppearenceListener.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mKeyboardAppearenceListener;

    public KeyBoardFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The fragment needs arguments; Bundle.getInt returns 0 for a missing "index", which
        // selects the 123 keyboard.
        int position = getArguments().getInt("index");
        View v = inflater.inflate(R.layout.fragment_key_board, container, false);
        CustomKeyboardView mKeyboardView = (CustomKeyboardView) v.findViewById(R.id.customKBView);
        mCustomKeyboard = new CustomKeyboard(getActivity(), mKeyboardView);
        mCustomKeyboard.registerTextView(R.id.inputEitText);
        mCustomKeyboard.setKeyboardType(getKeyboardType(position));
        // The edit field lives in the activity's layout, not the fragment's, so it is looked up
        // through getActivity().
        EditText mSourceTextView = (EditText) getActivity().findViewById(R.id.inputEitText);
        mCustomKeyboard.showCustomKeyboard(mSourceTextView);
        // Each call to onCreateView adds a layout listener; onDestroyView removes it.
        setKeyboardAppearenceListener();

        return v;
    }

    MainActivity.KeyboardType getKeyboardType(int position) {
        // Position 0 maps to the 123 layout and every other position to ABC, each in its tablet
        // form when Helpers.isTablet returns true.
        if(position == 0) {
            return (Helpers.isTablet(getActivity()))?MainActivity.KeyboardType.KEYBOARD_123_TABLET:MainActivity.KeyboardType.KEYBOARD_123;
        }
         else {
             return (Helpers.isTablet(getActivity()))?MainActivity.KeyboardType.KEYBOARD_ABC_TABLET:MainActivity.KeyboardType.KEYBOARD_ABC;

         }
    }

    public void setKeyboardAppearenceListener() {
        final View activityRootView = getActivity().getWindow().getDecorView().findViewById(android.R.id.content);

        mKeyboardAppearenceListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        // A height gap of more than 100 dp between the root view and the content,
                        // more than the status and navigation bars take, is taken to mean the
                        // system soft keyboard is open. It is then hidden so only the custom
                        // keyboard shows.
                        int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                        // At a density of 2.0 the threshold is 200 px, so a 250 px gap counts as
                        // an open keyboard.
                        if (heightDiff > 100 * activityRootView.getResources().getDisplayMetrics().density) {
                            //hide keyboard
                            EditText mSourceTextView = (EditText) getActivity().findViewById(R.id.inputEitText);
                            // Focus leaves the field before the system keyboard is hidden through
                            // the field's window token.
                            mSourceTextView.clearFocus();
                            InputMethodManager imm =  (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            if(imm != null){
                                imm.hideSoftInputFromWindow(mSourceTextView.getWindowToken(), 0);
                            }
                        }
                    }
                };
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(mKeyboardAppearenceListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Looks up the same content view used when the listener was added, since removal must
        // target that view's ViewTreeObserver.
        getActivity().getWindow().getDecorView().findViewById(android.R.id.content)
                .getViewTreeObserver().removeOnGlobalLayoutListener(mKeyboardAppearenceListener);
    }
}
