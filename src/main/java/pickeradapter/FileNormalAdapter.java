package pickeradapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.threelibrary.filepicker.model.FileEntity;
import com.example.threelibrary.util.FileUtil;

import java.util.List;

/**
 * Rows of the audio list (MediaStore files): name, size and whether the file is selected. The
 * list is kept by reference.
 */
public class FileNormalAdapter extends RecyclerView.Adapter<FileRow> {
    private final Context context;
    private final List<FileEntity> files;
    private OnItemClickListener onItemClickListener;

    public FileNormalAdapter(Context context, List<FileEntity> files) {
        this.context = context;
        this.files = files;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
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
        holder.name.setText(entity.getFile().getName());
        String size = entity.getSize();
        String detail = "";
        if (size != null) {
            try {
                detail = FileUtil.formatFileSize(Long.parseLong(size));
            } catch (NumberFormatException e) {
                detail = size;
            }
        }
        holder.detail.setText(detail);
        holder.icon.setVisibility(View.GONE);
        holder.check.setChecked(entity.isSelected());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (onItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(pos);
                }
            }
        });
    }
}
