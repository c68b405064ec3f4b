/*
 * Shows intro pages in a RecyclerView. Each page has an image, an optional title and a text, all
 * given as resource ids in an IntroScreen. IntroScreen is Parcelable, so a list of pages can be
 * written to and read from a Parcel.
 */
package ru.taltavia.faktura.multibank.ui.adapter;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.taltavia.faktura.multibank.R;

public class IntroAdapter extends RecyclerView.Adapter<IntroAdapter.ViewHolder> {
    private LayoutInflater inflater;
    private List<IntroScreen> data;

    public IntroAdapter(Context context, List<IntroScreen> data) {
        // With a null context nothing is stored, so getItemCount returns 0.
        if (context != null) {
            inflater = LayoutInflater.from(context);
            this.data = data;
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.intro_screen, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        IntroScreen item = data.get(position);
        holder.imageView.setImageResource(item.image);
        // A title of 0 comes from the two-argument constructor and shows R.string.empty in its
        // place.
        holder.titleView.setText(item.title == 0 ? R.string.empty : item.title);
        holder.textView.setText(item.text);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView titleView;
        private TextView textView;


        ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
            titleView = itemView.findViewById(R.id.title);
            textView = itemView.findViewById(R.id.text);
        }
    }

    /**
     * Holds the resource ids of one intro page.
     */
    public static class IntroScreen implements Parcelable{
        private int image;
        private int text;
        private int title;

        /**
         * The title is left at 0, which onBindViewHolder treats as no title.
         */
        public IntroScreen(int image, int textRes) {
            this.image = image;
            this.text = textRes;

        }

        public IntroScreen(int image, int title, int textRes) {
            this.image = image;
            this.title = title;
            this.text = textRes;

        }

        /**
         * Reads the fields in the order writeToParcel writes them: image, title, text. The two
         * methods must be changed together.
         */
        protected IntroScreen(Parcel in) {
            image = in.readInt();
            title = in.readInt();
            text = in.readInt();

        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(image);
            dest.writeInt(title);
            dest.writeInt(text);

        }

        @Override
        public int describeContents() {
            // Returns 0 because only ints are written.
            return 0;
        }

        public static final Creator<IntroScreen> CREATOR = new Creator<IntroScreen>() {
            @Override
            public IntroScreen createFromParcel(Parcel in) {
                return new IntroScreen(in);
            }

            @Override
            public IntroScreen[] newArray(int size) {
                return new IntroScreen[size];
            }
        };
    }
}
