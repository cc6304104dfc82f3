/*
 * Shows a navigable listing of external storage and lets the user pick files into the shared
 * FilePickerConfig selection. onCreateView calls its steps in a fixed order: it wires the views,
 * builds the first listing, then attaches listeners. That order matters because loadFiles toggles
 * emptyView and setListeners needs the adapter. Tapping a folder descends into it, the back view
 * climbs one level but never above rootPath, and tapping a file toggles its selection within
 * maxCount. Each selection change reports the file's byte length, signed, to the
 * SelectionSizeListener.
 */
package app.filepicker;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.threelibrary.R;
import com.example.threelibrary.filepicker.model.FileEntity;

import java.io.File;
import java.util.List;

import pickeradapter.FileListAdapter;
import pickeradapter.OnItemClickListener;
import pickerutil.FileScanner;

public class FileBrowserFragment extends Fragment {
    private RecyclerView recyclerView;

    private TextView backView;
    private TextView emptyView;

    /**
     * currentPath is the folder on screen and moves with navigation; rootPath stays at the storage
     * root and bounds the back action.
     */
    private String currentPath;
    private String rootPath;
    private List<FileEntity> files;
    private ExtensionFileFilter fileFilter;
    /**
     * Empty, so the ExtensionFileFilter built from it accepts every file.
     */
    private String[] extensions = {};
    private FileListAdapter fileAdapter;
    private SelectionSizeListener selectionListener;

    private void initFileList() {
        // Without mounted storage nothing is initialised and fileAdapter stays null, which
        // setListeners checks.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(getContext(), R.string.not_available, Toast.LENGTH_SHORT).show();
            return;
        }

        currentPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        fileFilter = new ExtensionFileFilter(extensions);
        files = loadFiles(currentPath);

        fileAdapter = new FileListAdapter(getContext(), files, fileFilter);

        recyclerView.setAdapter(fileAdapter);
    }

    /**
     * Also updates emptyView, so it must run after initViews has found that view.
     */
    private List<FileEntity> loadFiles(String path) {
        List<FileEntity> list = FileScanner.getFileList(path, fileFilter);
        //判断文件夹为空时显示
        if (list.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        return list;
    }

    private void enterDirectory(int index) {
        // files is reassigned here, and the item click handler reads this field, so later taps
        // index into the new folder's list.
        currentPath = files.get(index).getFile().getAbsolutePath();
        files = loadFiles(currentPath);
        //刷新adapter 达到切换目录的效果
        fileAdapter.setData(files);
        fileAdapter.notifyDataSetChanged();

        //RecyclerView滑动效果 让recyclerView滑动到头部的位置切换目录后
        recyclerView.scrollToPosition(0);
    }

    private void initData() {
        initFileList();
    }

    private void setListeners() {
        // storage was not available, so nothing was loaded
        if (fileAdapter == null) {
            return;
        }
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = new File(currentPath);

                String path = file.getParent();
                // Climbing stops when the current folder is the storage root or has no parent. At
                // rootPath, for example, only the toast is shown and nothing reloads.
                if (path != null && !currentPath.equals(rootPath)) {
                    currentPath = path;
                    files = loadFiles(currentPath);
                    fileAdapter.setData(files);
                    fileAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getContext(), "最外层了", Toast.LENGTH_SHORT).show();
                }
            }
        });

        fileAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                FileEntity item = files.get(position);
                if (item.getFile().isDirectory()) {
                    enterDirectory(position);
                } else {
                    File file = item.getFile();
                    // Selection toggles against the shared list. A selected file is removed and
                    // reported as negative bytes. An unselected file is added and reported as
                    // positive bytes, but only while fewer than maxCount are selected; with
                    // maxCount 3 and three chosen, a fourth tap only shows the limit toast.
                    if (FilePickerConfig.getInstance().selectedFiles.contains(item)) {
                        FilePickerConfig.getInstance().selectedFiles.remove(item);
                        if (selectionListener != null) {
                            selectionListener.onSelectionSizeChanged(-file.length());
                        }
                        item.setSelected(!item.isSelected());
                        fileAdapter.notifyDataSetChanged();
                    } else if (FilePickerConfig.getInstance().selectedFiles.size() < FilePickerConfig.getInstance().maxCount) {
                        FilePickerConfig.getInstance().selectedFiles.add(item);
                        if (selectionListener != null) {
                            selectionListener.onSelectionSizeChanged(file.length());
                        }
                        item.setSelected(!item.isSelected());
                        fileAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getContext(), getString(R.string.file_select_max, FilePickerConfig.getInstance().maxCount), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private void initViews(View v) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView = v.findViewById(R.id.rl_all_file);
        recyclerView.setLayoutManager(layoutManager);
        emptyView = v.findViewById(R.id.empty_view);
        backView = v.findViewById(R.id.tv_back);
    }

    public static FileBrowserFragment newInstance() {
        return new FileBrowserFragment();
    }

    public void setOnSelectionListener(SelectionSizeListener listener) {
        this.selectionListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout root's own layout parameters are not applied.
        View v = inflater.inflate(R.layout.fragment_file_all, null);
        initViews(v);
        initData();
        setListeners();
        return v;
    }
}
