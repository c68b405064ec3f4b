/*
 * Lets the user choose how to make a transfer, in up to two steps inside an animated fragment.
 * Step one chooses own bank or other bank. Step two lists the transfer methods that the selected
 * bank's settings allow for that choice and for whether the transfer is to oneself. Tapping an
 * item turns its label resource id into the next fragment, which replaces this one. The static
 * helpers read BankSettings to decide whether this chooser is needed, whether it should start at
 * step two, or whether a single target fragment can open directly.
 */
package ru.taltavia.faktura.multibank.ui.dialog;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.BankSettings;
import ru.taltavia.faktura.multibank.ui.BackInterface;
import ru.taltavia.faktura.multibank.ui.animation.AnimUtils;
import ru.taltavia.faktura.multibank.ui.fragment.AnimatedFragment;
import ru.taltavia.faktura.multibank.ui.fragment.C2cFragment;
import ru.taltavia.faktura.multibank.ui.fragment.PayByQrCodeFragment;
import ru.taltavia.faktura.multibank.ui.fragment.TransferByPhoneFragment;
import ru.taltavia.faktura.multibank.ui.fragment.TransferInnerFragment;
import ru.taltavia.faktura.multibank.ui.fragment.TransferOtherFragment;
import ru.taltavia.faktura.multibank.ui.fragment.fps_fragment.FpsFragment;

public class TransferModeDialog extends AnimatedFragment implements View.OnClickListener, BackInterface, ModeDialog {

    /**
     * Argument keys. IS_INNER is also the key for the saved step-one choice.
     */
    private static final String MYSELF = "is_own_transfer";
    private static final String IS_INNER = "is_inner_transfer";

    protected LinearLayout containerStepOne;
    protected LinearLayout containerStepTwo;

    private boolean myself;
    /**
     * Null means no bank side has been chosen yet, which is step one. True means own bank and
     * false means other bank.
     */
    private Boolean isInner;
    private BankSettings settings;

    /**
     * The reveal animation arguments are generated only on Lollipop and later.
     */
    public static void addAnimParams(View newFragmentView, TransferModeDialog newFragment) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            newFragment.generateArgs(newFragmentView);
    }

    /**
     * @param myself  Перевод самому себе или другому
     * @param isInner перевод во внутренний или внешний банк
     */
    private static TransferModeDialog newInstance(boolean myself, Boolean isInner) {
        // A null isInner leaves IS_INNER out of the arguments, so the dialog starts at step one.
        // Any value skips step one and fixes the bank side.
        TransferModeDialog fragment = new TransferModeDialog();
        Bundle args = new Bundle();
        if (isInner != null)
            args.putBoolean(IS_INNER, isInner);
        args.putBoolean(MYSELF, myself);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean showTitleOnViewCreated() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myself = getArguments().getBoolean(MYSELF);
        // Restores a choice made before recreation. A fixed side in the arguments overrides it
        // below.
        isInner = savedInstanceState != null && savedInstanceState.containsKey(IS_INNER) ? savedInstanceState.getBoolean(IS_INNER) : null;
        this.settings = BanksHelper.getSelectedBankSettings();
        View fragmentView = inflater.inflate(R.layout.dialog_transfer_mode, container, false);
        fragmentView.setOnClickListener(this);

        containerStepTwo = fragmentView.findViewById(R.id.container_step_two);
        // With a fixed side, containerStepOne stays null. createItemsStepOne is then skipped, and
        // customBackBehaviour never returns to step one.
        if (getArguments().containsKey(IS_INNER)) {
            isInner = getArguments().getBoolean(IS_INNER);
            containerStepOne = null;
        } else {
            containerStepOne = fragmentView.findViewById(R.id.container_step_one);
        }
        if (containerStepOne != null) {
            createItemsStepOne();
        }
        // Shows step two without animation when the side is already known, whether from the
        // arguments or from saved state.
        if (isInner != null) {
            updateItemsStepTwo(false);
        }
        return fragmentView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears the menu so no host menu items appear over the chooser.
        menu.clear();
    }

    @Override
    public void onOpen() {
        onOpenCircularRevealAnimation();
    }

    @Override
    public void onClose() {
        onCloseCircularRevealAnimation();
    }

    @Override
    public long getAnimTime() {
        return AnimUtils.MEDIUM_DURATION;
    }

    /**
     * A click on the view with id R.id.view drops the choice and goes back. Any other click comes
     * from a row built by addItem, whose tag holds the row's label resource id.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.view) {
            isInner = null;
            onBackPressed();
        } else {
            // A null result means no single destination exists yet. getNextFragment may already
            // have switched to step two in that case.
            Fragment newFragment = getNextFragment((Integer) v.getTag());
            if (newFragment != null) {
                replaceLastFragment(newFragment);
            }
        }
    }

    /**
     * Maps a row's label resource id to its destination fragment. Choosing own or other bank
     * records isInner and asks the static helpers for a direct target. Because isInner is then
     * non-null, those helpers return null when several methods remain, and step two is shown with
     * animation. Card and account-number rows need a chosen side and return null without one.
     */
    protected Fragment getNextFragment(int actionResId) {
        Fragment newFragment;
        switch (actionResId) {

            case R.string.by_phone_number:
                newFragment = new TransferByPhoneFragment();
                break;
            case R.string.by_card_number:
                newFragment = isInner != null ? C2cFragment.newInstance(isInner) : null;
                break;
            case R.string.own_bank:
            case R.string.other_bank:
                isInner = actionResId == R.string.own_bank;
                newFragment = myself ? mySelfTransfersFragment(settings, isInner) : otherTransfersFragment(settings, isInner);
                if (newFragment == null) {
                    updateItemsStepTwo(true);
                }
                break;
            case R.string.by_account_number:
                newFragment = isInner != null ? TransferOtherFragment.newInstance(myself, isInner) : null;
                break;
            case R.string.by_qr_code:
                newFragment = PayByQrCodeFragment.newTransferInstance();
                break;
            case R.string.by_fps:
                newFragment = FpsFragment.newInstance(myself);
                break;
            default:
                newFragment = null;

        }

        return newFragment;
    }

    @Override
    public void setTitle() {
        // Before a side is chosen, the title says self or other. After the choice, it names the
        // chosen bank side.
        setTitle(isInner == null ? (myself ? R.string.myself_title : R.string.other_title)
                : (isInner ? R.string.own_bank : R.string.other_bank));
    }

    @Override
    public boolean customBackBehaviour() {
        // Consumes back only when step two is showing and a step one exists to return to.
        // Otherwise false leaves the default back handling in place.
        if (isInner != null && containerStepOne != null) {
            isInner = null;
            goToStepOne();
            return true;
        }
        return false;
    }

    /**
     * Step one always offers exactly these two rows.
     */
    protected void createItemsStepOne() {
        containerStepOne.removeAllViews();
        addItem(true, R.string.own_bank, containerStepOne);
        addItem(true, R.string.other_bank, containerStepOne);

        containerStepOne.setVisibility(View.VISIBLE);
        containerStepTwo.setVisibility(View.GONE);
    }

    private void goToStepOne() {
        containerStepOne.setVisibility(View.VISIBLE);
        containerStepTwo.setVisibility(View.GONE);
        setTitle();
        containerStepOne.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_left_in));
        containerStepTwo.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_right_out));
    }

    /**
     * Builds the step-two rows for the chosen side. Example: myself false, isInner true, other
     * transfers shown, own-bank card transfers on and phone transfers off gives three rows:
     * account number, card number and QR code. Phone is off, and FPS is offered only when the bank
     * side is other.
     */
    protected void updateItemsStepTwo(boolean needAnim) {
        if (isInner == null)
            return;

        containerStepTwo.removeAllViews();
        boolean otherBankTransfers = settings.isShowOtherTransfers();
        boolean ownBankC2c = isInner ? settings.isEnableOwnBankC2c() : settings.isEnableOtherBankC2c();
        boolean othersPhone = !myself && isInner && settings.isShowTransfersByPhone();
        boolean fpsEnabled = !myself && !isInner && settings.isTransferFpsEnabled();
        boolean otherQr = !myself && isInner && otherBankTransfers;

        addItem(otherBankTransfers, R.string.by_account_number, containerStepTwo);
        addItem(ownBankC2c, R.string.by_card_number, containerStepTwo);
        addItem(othersPhone, R.string.by_phone_number, containerStepTwo);
        addItem(fpsEnabled, R.string.by_fps, containerStepTwo);
        addItem(otherQr, R.string.by_qr_code, containerStepTwo);

        containerStepTwo.setVisibility(View.VISIBLE);
        if (containerStepOne != null) {
            containerStepOne.setVisibility(View.GONE);
        }
        // In this file, needAnim is true only after an own/other choice. That choice exists only
        // in step one, so containerStepOne is not null here.
        if (!needAnim) return;
        setTitle();
        containerStepOne.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_left_out));
        containerStepTwo.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_right_in));
    }

    protected void addItem(boolean isActive, int actionResId, LinearLayout container) {
        if (!isActive) {
            return;
        }
        // Inflating with a root attaches the row and returns the container, so the new row is read
        // back as the container's last child.
        View view = View.inflate(getContext(), R.layout.item, container);
        view = ((ViewGroup) view).getChildAt(container.getChildCount() - 1);
        TextView textView = view.findViewById(android.R.id.text1);
        textView.setText(actionResId);
        // onClick reads this tag to identify the row.
        view.setTag(actionResId);
        view.setOnClickListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The choice is saved only when one exists. A missing key on restore means step one.
        if (isInner != null) {
            savedInstanceState.putBoolean(IS_INNER, isInner);
        }
    }

    /**
     * True when transfers to own accounts are shown, or when any other-bank method applies to a
     * transfer to oneself. FPS is excluded for oneself.
     */
    public static boolean hasMyselfTransfers(BankSettings settings) {
        return settings.isShowTransfersToMyAcc() ||
                oneFromArray(otherBankTransfers(settings, true));
    }

    public static boolean hasOtherTransfers(BankSettings settings) {
        return oneFromArray(myBankTransfers(settings)) ||
                oneFromArray(otherBankTransfers(settings, false));
    }

    /**
     * Index 0 is transfer by account number, 1 is card-to-card and 2 is FPS. FPS counts only when
     * myself is false. mySelfTransfersFragment relies on these positions.
     */
    public static boolean[] otherBankTransfers(BankSettings settings, Boolean myself) {
        return new boolean[]{
                settings.isShowOtherTransfers(),
                settings.isEnableOtherBankC2c(),
                settings.isTransferFpsEnabled() && !myself
        };
    }

    /**
     * One flag per step-two row for another person in the own bank: account number, phone, card,
     * and QR code, which also depends on isShowOtherTransfers.
     */
    private static boolean[] myBankTransfers(BankSettings settings) {
        return new boolean[]{
                settings.isShowOtherTransfers(),
                settings.isShowTransfersByPhone(),
                settings.isEnableOwnBankC2c(),
                settings.isShowOtherTransfers()
        };
    }

    /*
     * Правила для диалогов:
     * 1. Если есть два или более видов перевода одного типа выбора - диалог выбора с проверкой типа перевода
     * 2. Если один тип - 2 шага в диалоге 1) выбор своего/чужого банка 2) выбор вида перевода
     * 3. Открыть фрагменты внутри диалога
     * 4. Если доступно только одно - пропускать всё
     */

    public static Fragment mySelfTransfersFragment(BankSettings settings, Boolean isInner) {
        // With no choice yet, the settings decide whether the own-account option counts. Once a
        // side is chosen, the choice alone decides.
        boolean showTransfersToMyAcc = isInner == null ? settings.isShowTransfersToMyAcc() : isInner; // значение по умолчанию

        // Other-bank methods are left out only when the own bank was chosen.
        boolean[] otherBank = isInner != null && isInner ? null : otherBankTransfers(settings, true);
        // Реализация только для внешнего банка
        int otherBankTransfers = countFromArray(otherBank);
        // Example: own-account transfers on and other-bank flags [true,false,false] means more
        // than one option. With no choice yet this gives the two-step chooser, isInner null. If
        // own-account transfers are off and two other-bank methods exist, it gives a chooser fixed
        // to the other bank. Once a side is chosen, null tells the caller to show step two.
        if (showTransfersToMyAcc && otherBankTransfers > 0 || otherBankTransfers > 1)
            return isInner != null ? null : newInstance(true, showTransfersToMyAcc ? null : false);

        // The own-account transfer is the only option, so it opens directly.
        if (showTransfersToMyAcc) return new TransferInnerFragment();

        // otherBank is non-null here, since the own-bank case returned above. The FPS flag is
        // always false for oneself, so only the first two positions are checked. For example,
        // [false,true,false] opens the card-to-card screen for the other bank.
        for (int i = 0; i < otherBank.length; i++) {
            if (otherBank[i]) {
                if (i == 0) return TransferOtherFragment.newInstance(TransferOtherFragment.Section.OWN_ACC_OTHER_BANK);
                if (i == 1) return C2cFragment.newInstance(false);
            }
        }

        // Null when no transfer method is enabled at all.
        return null;
    }

    public static Fragment otherTransfersFragment(BankSettings settings, Boolean isInner) {
        // When account-number transfers are shown and no side is chosen yet, the full two-step
        // chooser is always used.
        if (settings.isShowOtherTransfers() && isInner == null) {
            return newInstance(false, null);
        }

        // Each side's flags are skipped when the other side was chosen. countFromArray returns 0
        // for a skipped side.
        boolean[] myBank = isInner != null && !isInner ? null : myBankTransfers(settings);
        int myBankTransfers = countFromArray(myBank);

        boolean[] otherBank = isInner != null && isInner ? null : otherBankTransfers(settings, false);
        // Реализация только для внешнего банка
        int otherBankTransfers = countFromArray(otherBank);

        // Methods exist on both sides, so the user must pick a side first.
        if (myBankTransfers > 0 && otherBankTransfers > 0)
            return newInstance(false, null);

        // One side has several methods. With no choice yet, this opens a chooser fixed to that
        // side: own bank when the own-bank count exceeds one, otherwise other bank. With a choice,
        // it returns null so step two is shown.
        if (myBankTransfers > 1 || otherBankTransfers > 1)
            return isInner == null ? newInstance(false, myBankTransfers > 1) : null;

        // At most one method remains from here on, so the first enabled one in this order opens
        // directly.
        if (settings.isShowOtherTransfers()) return TransferOtherFragment.newInstance(false, isInner);

        if ((isInner == null || !isInner) && settings.isTransferFpsEnabled()) return FpsFragment.newInstance(false);

        if ((isInner == null || isInner) && settings.isShowTransfersByPhone()) return new TransferByPhoneFragment();

        // Card-to-card is the fallback. With no side chosen, the own-bank card flag is passed as
        // the inner argument.
        return C2cFragment.newInstance(isInner == null ? settings.isEnableOwnBankC2c() : isInner);
    }

    /*
    *Какое-то условие в массиве проходит. Эта функция как проверка на !=0
     */
    public static boolean oneFromArray(boolean[] array) {
        // True if any flag is set. An empty array gives false. Unlike countFromArray, it needs a
        // non-null array.
        for (boolean a : array)
            if (a) return true;
        return false;
    }

    /**
     * Counts the set flags, capped at 2, because callers only tell apart none, one and several. A
     * null array counts as 0. Example: [true,true,true] returns 2.
     */
    public static int countFromArray(boolean[] array) {
        if (array == null) return 0;

        int result = 0;
        for (boolean a : array) {
            if (a) result++;
            if (result == 2) return 2;
        }
        return result;
    }

}
