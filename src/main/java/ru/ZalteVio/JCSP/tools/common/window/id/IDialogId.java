/*
 * Groups int constants shared by the dialog code: dialog kind and result codes, fixed sizes, child
 * view IDs and style IDs. Interface fields are implicitly public static final.
 */
package ru.ZalteVio.JCSP.tools.common.window.id;

public interface IDialogId {
    /**
     * Dialog kind codes are negative, so they never equal the non-negative result codes below.
     */
    int DIALOG_MESSAGE = -1;
    int DIALOG_BIO = -2;
    int DIALOG_UNKNOWN = -100;

    int DIALOG_OK = 0;
    int DIALOG_CANCEL = 1;

    int DIALOG_PIN_WND_IDD_PASSWORD = 301;
    int DIALOG_PIN_WND_IDD_PASSWORD_CHOICE_NK2 = 2109;


    int DIALOG_TEXT_VIEW_WIDTH = 200;
    int DIALOG_EDIT_TEXT_WIDTH = 300;
    int DIALOG_PADDING = 10;

    int DIALOG_BUTTON_TEXT_SIZE = 12;
    int DIALOG_VIEW_TEXT_SIZE = 12;
    int DIALOG_EDIT_TEXT_SIZE = 12;
    int DIALOG_TITLE_TEXT_SIZE = 15;
    int DIALOG_BUTTON_WIDTH = 140;

    int DIALOG_BIO_TITLE_HEIGHT = 80;
    int DIALOG_MESSAGE_VIEW_HEIGHT = 100;
    int DIALOG_BIO_PROGRESS_BAR_PANEL_HEIGHT = 30;
    int DIALOG_BIO_BUTTON_PANEL_HEIGHT = 130;
    int DIALOG_BIO_BUTTON_HEIGHT = 50;

    /**
     * Child view IDs 10 through 15 are all distinct and differ from the result codes 0 and 1.
     */
    int BIO_INFO_ID = 10;

    int MESSAGE_OK_ID = 11;

    int PIN_MESSAGE_ID = 12;
    int PIN_PIN_ID = 13;
    int PIN_CONFIRM_ID = 14;
    int PIN_OK_ID = 15;

    int Theme_Black_NoTitleBar = 0x01030009;
    int progressBarStyleHorizontal= 0x01010078;

    int BIO_BAR_PADDING= 5;
    int PIN_CONTAINER_PADDING= 5;

}
