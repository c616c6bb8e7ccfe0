/*
 * Builds a non-cancelable dialog whose variant comes from a layout id stored in its arguments: an
 * achievement card, a promo code, or a plain message when the id is 0. onCreateView inflates a
 * shared template, injects its views and inflates the variant layout into the template's stub.
 * onViewCreated then fills the title, button text and body by the same id. The single button
 * dismisses the dialog and posts a DialogButtonClickEvent carrying the arguments, so listeners can
 * tell which dialog was answered.
 */
package com.nortanix.sampleit.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.outerwall.sampleit.R;
import com.nortanix.sampleit.BusProvider;
import com.nortanix.sampleit.event.DialogButtonClickEvent;

public class SIDialogFragment extends DialogFragment {

  ViewStub viewStub;

  TextView dialogTitle;

  Button actionButton;

  /**
   * The index selects the achievement's name and description from string arrays and also sets the
   * logo drawable's level.
   */
  public static SIDialogFragment newAchievementDialog(int index) {
    SIDialogFragment fragment = createWithLayout(R.layout.achievement_list_item);
    fragment.getArguments().putInt("ACHIEVEMENT", index);
    return fragment;
  }

  public static SIDialogFragment newMessageDialog(String msg) {
    // Layout id 0 skips stub inflation and selects the message binding.
    SIDialogFragment fragment = createWithLayout(0);
    fragment.getArguments().putString("MSG", msg);
    return fragment;
  }

  public static SIDialogFragment newPromoDialog(String code, int promoMsgId) {
    SIDialogFragment fragment = createWithLayout(R.layout.dialog_promo);
    final Bundle args = fragment.getArguments();
    args.putString("PROMO_CODE", code);
    args.putInt("PROMO_MSG", promoMsgId);
    return fragment;
  }

  /**
   * The factories use this to create the arguments Bundle that they then fill; LAYOUT_ID later
   * chooses the binder.
   */
  static SIDialogFragment createWithLayout(int resId) {
    SIDialogFragment fragment = new SIDialogFragment();
    Bundle args = new Bundle();
    args.putInt("LAYOUT_ID", resId);
    fragment.setArguments(args);
    return fragment;
  }

  protected void bindMessageView(View contentView) {
    dialogTitle.setText(getMessage());
    actionButton.setText(R.string.action_ok);
  }

  protected void bindPromoView(View contentView) {
    dialogTitle.setText(R.string.free_sample);
    actionButton.setText(R.string.action_save_to_rewards);
    ((TextView)contentView.findViewById(R.id.promo_code)).setText(getPromoCode());
    ((TextView)contentView.findViewById(R.id.promo_code_message)).setText(getPromoMessageId());
  }

  protected void bindAchievementView(View contentView) {
    final int achievementIndex = getAchievementIndex();

    final Resources resources = getResources();
    final String[] titles = resources.getStringArray(R.array.achievement_names);
    final String[] descriptions = resources.getStringArray(R.array.achievement_descriptions);

    dialogTitle.setText(R.string.achievement_unlocked);
    actionButton.setText(R.string.action_ok);

    ImageView logo = (ImageView) contentView.findViewById(R.id.achievement_logo);
    // The index serves as both drawable level and array position; e.g. index 2 sets level 2 and
    // shows the third name and description.
    logo.getDrawable().setLevel(achievementIndex);
    ((TextView)contentView.findViewById(R.id.title)).setText(titles[achievementIndex]);
    ((TextView)contentView.findViewById(R.id.description)).setText(descriptions[achievementIndex]);
    final int normalGap = getResources().getDimensionPixelSize(R.dimen.gap_normal);
    // Pads only the left and right of the content view.
    contentView.findViewById(R.id.content).setPadding(normalGap, 0, normalGap, 0);
  }

  public int getLayoutId() {
    return getArguments().getInt("LAYOUT_ID");
  }

  public void onButtonClick(View v) {
    dismiss();
    // The dialog is dismissed first, and the event then carries the clicked view's id and the
    // whole arguments Bundle.
    BusProvider.post(new DialogButtonClickEvent(this, v.getId(), getArguments()));
  }

  protected int getAchievementIndex() {
    return getArguments().getInt("ACHIEVEMENT");
  }

  protected String getPromoCode() {
    return getArguments().getString("PROMO_CODE");
  }

  protected String getMessage() {
    return getArguments().getString("MSG");
  }

  protected int getPromoMessageId() {
    return getArguments().getInt("PROMO_MSG");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
    // Asks for a window without a title bar, since the template has its own title view;
    // requestFeature has to run before content is set.
    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    setCancelable(false);
    View view = inflater.inflate(R.layout.dialog_template, null);
    ButterKnife.inject(this, view);
    int layoutId = getLayoutId();
    // The variant layout is inflated here so its child ids can be found under view when
    // onViewCreated binds them.
    if (layoutId != 0) {
      viewStub.setLayoutResource(layoutId);
      viewStub.inflate();
    }
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle bundle) {
    int layoutId = getLayoutId();
    // The branches mirror the three factories; any other layout id throws.
    if (R.layout.achievement_list_item == layoutId) {
      bindAchievementView(view);
    } else if (R.layout.dialog_promo == layoutId) {
      bindPromoView(view);
    } else if (layoutId == 0) {
      bindMessageView(view);
    } else {
      throw new IllegalStateException(
          "HelpDialogFragment is not implemented for layout resId:%s" + layoutId);
    }
  }
}
