/*
 * Holds picker settings shared by the fragments and AudioLoadTask through a lazily created
 * singleton: the selection limit, the current selection and the recognised file types. The holder
 * class creates the instance on the first getInstance call, and the constructor fills the type
 * list then.
 */
package app.filepicker;

import com.example.threelibrary.R;
import com.example.threelibrary.filepicker.model.FileEntity;
import com.example.threelibrary.filepicker.model.FileType;

import java.util.ArrayList;

/**
 * 文件选择器配置信息
 */

public class FilePickerConfig {

    /**
     * Upper bound the fragments check before adding to selectedFiles.
     */
    public int maxCount = 3;

    /**
     * Mutated directly by the fragments and read by AudioLoadTask; contains and remove rely on
     * FileEntity equality.
     */
    public ArrayList<FileEntity> selectedFiles = new ArrayList<>();


    public ArrayList<FileType> fileTypes = new ArrayList<>();

    /**
     * 初始化所提供的文档类型
     */
    public void initFileTypes() {

        // Each call appends, so calling it again after construction adds a second copy of every
        // type. IMG and AUDIO pass 0 as their icon.
        String[] pdf = {"pdf"};
        FileType pdfType = new FileType("PDF", pdf, R.mipmap.file_picker_pdf);
        fileTypes.add(pdfType);

        String[] word = {"doc", "docx", "dot", "dotx"};
        FileType wordType = new FileType("DOC", word, R.mipmap.file_picker_word);
        fileTypes.add(wordType);

        String[] ppt = {"ppt", "pptx"};
        FileType pptType = new FileType("PPT", ppt, R.mipmap.file_picker_ppt);
        fileTypes.add(pptType);

        String[] excel = {"xls", "xlt", "xlsx", "xltx"};
        FileType excelType = new FileType("XLS", excel, R.mipmap.file_picker_excle);
        fileTypes.add(excelType);

        String[] txt = {"txt"};
        FileType txtType = new FileType("TXT", txt, R.mipmap.file_picker_txt);
        fileTypes.add(txtType);


        String[] images = {"png", "jpg", "jpeg", "gif"};
        FileType imagesType = new FileType("IMG", images, 0);
        fileTypes.add(imagesType);

        String[] audio = {"mp3"};
        FileType audioType = new FileType("AUDIO", audio, 0);
        fileTypes.add(audioType);
    }

    /**
     * 获取所提供的文档类型
     */
    public ArrayList<FileType> getFileTypes() {
        return fileTypes;
    }

    private static class SingletonHolder {
        private static final FilePickerConfig INSTANCE = new FilePickerConfig();
    }

    public static FilePickerConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private FilePickerConfig() {
        initFileTypes();
    }


}
