package recycler;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

/**
 * View holder of {@link BaseRecyclerAdapter}. Child views are looked up once and cached by id.
 */
public class RecyclerViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();
    /** Nested photo grid adapter a row keeps between binds. */
    public BaseRecyclerAdapter photoAdapter;
    /** Nested child list adapter a row keeps between binds. */
    public BaseRecyclerAdapter childAdapter;

    public RecyclerViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (V) view;
    }

    public TextView setText(int id, CharSequence text) {
        TextView textView = getView(id);
        textView.setText(text);
        return textView;
    }

    /**
     * Shows a count (likes, comments …) as its decimal text; the number is not a string resource.
     */
    public TextView setText(int id, int number) {
        return setText(id, String.valueOf(number));
    }

    public ImageView setImageResource(int id, int resId) {
        ImageView imageView = getView(id);
        imageView.setImageResource(resId);
        return imageView;
    }

    /**
     * Loads url into the ImageView with Glide, tied to the lifecycle of context.
     */
    public ImageView loadImage(int id, String url, Context context) {
        ImageView imageView = getView(id);
        Glide.with(context).load(url).into(imageView);
        return imageView;
    }

    /**
     * As {@link #loadImage(int, String, Context)}; with centerCrop true Glide crops the picture to
     * the view's size (the photo grid cells, which are shown with CENTER_CROP).
     */
    public ImageView loadImage(int id, String url, Context context, boolean centerCrop) {
        if (!centerCrop) {
            return loadImage(id, url, context);
        }
        ImageView imageView = getView(id);
        Glide.with(context).load(url).centerCrop().into(imageView);
        return imageView;
    }

    /**
     * Shows the picture width pixels wide and as high as its aspect ratio gives (the view's width
     * is set to width and its bounds follow the picture; Glide does not crop it).
     */
    public ImageView loadImage(int id, String url, Context context, int width) {
        ImageView imageView = getView(id);
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        if (params != null) {
            params.width = width;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            imageView.setLayoutParams(params);
        }
        imageView.setAdjustViewBounds(true);
        Glide.with(context).load(url).dontTransform().into(imageView);
        return imageView;
    }
}
