/*
 * Base fragment that keeps its host cast to GlobalActivity from onAttach. It offers helpers for
 * showing and hiding the soft keyboard, dimming disabled buttons, and checking EditText fields for
 * text.
 */
package app.ui.promo;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.belretra.viettelottcommons.activity.GlobalActivity;

public class BaseFragment extends Fragment {
  public GlobalActivity activity;
  public long lastActionTime = 0;

  /**
   * Disabled buttons are drawn at 30% opacity, and enabled ones at full opacity.
   */
  public void setButtonEnabled(Button button, boolean enabled) {
    button.setEnabled(enabled);
    if (enabled) {
      button.setAlpha(1f);
    } else {
      button.setAlpha(0.3f);
    }
  }

  public void showKeyboard(final EditText editText) {
    if (editText == null) {
      return;
    }

    try {
      // Runs 100 ms later on the view's message queue. The host is looked up again at that point
      // because the fragment may have been detached in the meantime, in which case the keyboard is
      // not requested.
      editText.postDelayed(new Runnable() {

        @Override
        public void run() {
          editText.requestFocus();
          Activity host = getActivity();
          if (host == null) {
            return;
          }
          InputMethodManager imm = (InputMethodManager) host.getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.showSoftInput(editText, 0);
        }
      }, 100);
    } catch (Exception e) {

    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Throws ClassCastException if the host activity is not a GlobalActivity.
    this.activity = (GlobalActivity) activity;
  }

  /**
   * Returns true as soon as one field has text. With no arguments, or with only null or blank-free
   * empty fields, it returns false.
   */
  public boolean anyNotEmpty(EditText ... editTexts) {
    for (EditText editText : editTexts) {
      if (!isEmpty(editText)) {
        return Boolean.TRUE;
      }
    }

    return Boolean.FALSE;
  }

  public void onReady() {
    // no - op
  }

  public void hideKeyboard(EditText ... editTexts) {
    if (editTexts == null || editTexts.length == 0) {
      return;
    }
    // Any null in the chain (no activity, a null field, or no focused view) throws
    // NullPointerException, which is swallowed. The given fields are processed first, so a missing
    // focused view only skips the final call.
    try {
      InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
      for (EditText e : editTexts) {
        imm.hideSoftInputFromWindow(e.getWindowToken(), 0);
      }
      imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
    } catch (NullPointerException e) {

    }
  }

  /**
   * A null field or null text counts as empty. Whitespace does not count as empty.
   */
  public boolean isEmpty(EditText editText) {
    return editText == null || editText.getText() == null || editText.getText().toString().isEmpty();
  }
}
