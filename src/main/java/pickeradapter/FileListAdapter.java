/*
 * Binds FileEntity rows to FileRow holders. A tap passes the row's adapter position to the
 * listener, which looks up the entity itself. setData does not notify the adapter, so the caller
 * has to trigger the redraw.
 */
package pickeradapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.threelibrary.filepicker.model.FileEntity;
import com.example.threelibrary.filepicker.model.FileType;
import com.example.threelibrary.util.FileUtil;

import java.io.File;
import java.util.List;

import app.filepicker.ExtensionFileFilter;
import app.filepicker.FilePickerConfig;
import pickerutil.FileScanner;

/**
 * Rows of the file browser: folders show how many entries the filter lets through, files their
 * size and whether they are selected. The list is kept by reference; setData swaps it.
 */
public class FileListAdapter extends RecyclerView.Adapter<FileRow> {
    private final Context context;
    private List<FileEntity> files;
    private final ExtensionFileFilter filter;
    private OnItemClickListener onItemClickListener;

    public FileListAdapter(Context context, List<FileEntity> files, ExtensionFileFilter filter) {
        this.context = context;
        this.files = files;
        this.filter = filter;
    }

    public void setData(List<FileEntity> files) {
        this.files = files;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list shows as zero rows.
        return files == null ? 0 : files.size();
    }

    @NonNull
    @Override
    public FileRow onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return FileRow.create(context);
    }

    @Override
    public void onBindViewHolder(@NonNull final FileRow holder, int position) {
        FileEntity entity = files.get(position);
        File file = entity.getFile();
        holder.name.setText(file.getName());
        // Rows are reused, so each branch sets the text, icon and check visibility itself.
        // Otherwise a recycled row would keep the previous entry's state.
        if (file.isDirectory()) {
            // Only children the extension filter accepts are counted. listFiles gives null for an
            // unreadable folder, which is shown as 0 items.
            File[] children = file.listFiles(filter);
            holder.detail.setText("文件夹 · " + (children == null ? 0 : children.length) + " 项");
            // INVISIBLE keeps the icon's space in the row, unlike GONE.
            holder.icon.setVisibility(View.INVISIBLE);
            holder.check.setVisibility(View.GONE);
        } else {
            holder.detail.setText(FileUtil.formatFileSize(file.length()));
            // The type is matched by file name against the configured types. A null type or an
            // icon resource of 0 leaves no icon.
            FileType type = FileScanner.getFileType(FilePickerConfig.getInstance().getFileTypes(), file.getName());
            if (type != null && type.getIconRes() != 0) {
                holder.icon.setImageResource(type.getIconRes());
                holder.icon.setVisibility(View.VISIBLE);
            } else {
                holder.icon.setVisibility(View.INVISIBLE);
            }
            holder.check.setVisibility(View.VISIBLE);
            holder.check.setChecked(entity.isSelected());
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time because rows can move after binding.
                // NO_POSITION means the row is being removed or the layout is pending.
                int pos = holder.getAdapterPosition();
                if (onItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(pos);
                }
            }
        });
    }
}
