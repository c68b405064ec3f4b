/*
 * Lists five languages in a RecyclerView and applies the chosen one app-wide through
 * FakturaApp.setLanguage. The same fragment works either as a dialog or as a full screen: the tag
 * "up" marks the dialog case, which skips the toolbar title and dismisses itself after a choice.
 * The language list is built in code on first creation and kept across recreation as a parcelable
 * list saved under "langs". LanguageAdapter receives this fragment, the list and the mode flag.
 */
package ru.taltavia.faktura.multibank.ui.dialog;

import androidx.fragment.app.FragmentActivity;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.ui.TitleInterface;
import ru.taltavia.faktura.multibank.ui.activity.BaseActivity;
import ru.taltavia.faktura.multibank.ui.adapter.LanguageAdapter;
import ru.taltavia.faktura.multibank.util.FakturaApp;

/**
 * Диалог выбора языка
 */

public class ChooseLanguageDialog extends DialogFragment implements TitleInterface {

    /** The activity this screen is attached to, or null after detach. */
    public FragmentActivity getLifecycleActivity() {
        return getActivity();
    }

    /**
     * Entry pairing a drawable resource, a display name and a language code; it is Parcelable so
     * the list can be stored in the saved-state Bundle.
     */
    public static class Language implements Parcelable {
        int icon;
        String name;
        String code;

        protected Language(int icon, String name, String code) {
            this.icon = icon;
            this.name = name;
            this.code = code;
        }

        public int getIcon() {
            return icon;
        }

        public String getName() {
            return name;
        }

        public String getCode() {
            return code;
        }

        /**
         * Reads fields in the same order writeToParcel writes them (icon, name, code); changing
         * one order without the other corrupts restored entries.
         */
        protected Language(Parcel in) {
            icon = in.readInt();
            name = in.readString();
            code = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(icon);
            dest.writeString(name);
            dest.writeString(code);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Creator required by Parcelable so getParcelableArrayList can rebuild Language objects.
         */
        public static final Creator<Language> CREATOR = new Creator<Language>() {
            @Override
            public Language createFromParcel(Parcel in) {
                return new Language(in);
            }

            @Override
            public Language[] newArray(int size) {
                return new Language[size];
            }
        };
    }

    /**
     * True when the fragment was added with the tag "up", meaning it is shown as a dialog rather
     * than as a screen.
     */
    private boolean isDialog;

    private ArrayList<Language> languages;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The tag is read before setTitle because setTitle depends on this flag.
        isDialog = "up".equals(getTag());
        setTitle();
        View v = inflater.inflate(R.layout.recycler_view, container, false);
        RecyclerView recyclerView = v.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        // After recreation the saved list is reused; on a fresh start, or if the bundle lacks
        // "langs", the list is rebuilt.
        languages = savedInstanceState == null ? null : savedInstanceState.getParcelableArrayList("langs");
        if (languages == null) {
            createLanguagesArray();
        }
        recyclerView.setAdapter(new LanguageAdapter(inflater, this, languages, isDialog));
        return v;
    }

    @Override
    public void setTitle() {
        // In screen mode the host activity is cast to BaseActivity to set the toolbar title, so
        // hosting the screen in another activity type throws ClassCastException.
        if (!isDialog) {
            ((BaseActivity)getLifecycleActivity()).getToolbar().setTitle(R.string.choose_language);
        }
    }

    /**
     * The codes are what onSelectLanguage passes to FakturaApp.setLanguage; each display name is
     * written in its own language.
     */
    private void createLanguagesArray() {
        languages = new ArrayList<>(6);
        languages.add(new Language(R.drawable.ic_language_ru, "Русский", "ru"));
        languages.add(new Language(R.drawable.ic_language_en, "English", "en"));
        languages.add(new Language(R.drawable.ic_language_uz, "O'zbek tili", "uz"));
        languages.add(new Language(R.drawable.ic_language_ky, "Кыргыз тил", "ky"));
        languages.add(new Language(R.drawable.ic_language_tg, "Забон тоҷикӣ", "tg"));
    }

    /**
     * Applies the language, then closes the dialog in dialog mode; returns true only in screen
     * mode and false after a dismiss.
     */
    public boolean onSelectLanguage(String language) {
        FakturaApp.setLanguage(language);
        if (isDialog) {
            dismiss();
        }
        return !isDialog;
    }

    /**
     * Stores the current list so onCreateView can skip rebuilding it after recreation.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("langs", languages);
    }
}
