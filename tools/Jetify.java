// Rewrites a library jar that was built against the old Android support library so that it uses the
// AndroidX classes this build has (what Android's Gradle plugin does as "jetifier"). Usage:
//   java -cp asm.jar:asm-commons.jar tools/Jetify.java IN.jar OUT.jar
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

/**
 * Copies a jar entry by entry, passing each .class file through ASM with a remapper that renames
 * old support-library classes to AndroidX names, and copying other entries byte for byte. Names
 * come from map(), which checks the exact class table before the package prefixes.
 */
public class Jetify {
    /**
     * Exact renames, checked before PACKAGES: ViewPager would otherwise become
     * androidx/core/view/ViewPager under the v4/view prefix rule.
     */
    private static final Map<String, String> CLASSES = new HashMap<>();
    static {
        CLASSES.put("android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout");
        CLASSES.put("android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout");
        CLASSES.put("android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager");
        CLASSES.put("android/support/v4/view/PagerAdapter", "androidx/viewpager/widget/PagerAdapter");
        CLASSES.put("android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView");
        CLASSES.put("android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView");
    }
    /**
     * Tried in order, and the first match wins; each prefix ends in a slash, so subpackages move
     * along with their package.
     */
    private static final String[][] PACKAGES = {
            {"android/support/annotation/", "androidx/annotation/"},
            {"android/support/v4/app/", "androidx/fragment/app/"},
            {"android/support/v4/content/", "androidx/core/content/"},
            {"android/support/v4/view/", "androidx/core/view/"},
    };

    static String map(String name) {
        // Splits off any nested-class suffix so the table is keyed on the outer name, e.g.
        // android/support/v4/view/ViewPager$LayoutParams becomes
        // androidx/viewpager/widget/ViewPager$LayoutParams.
        int inner = name.indexOf('$');
        String outer = inner < 0 ? name : name.substring(0, inner);
        String rest = inner < 0 ? "" : name.substring(inner);
        if (CLASSES.containsKey(outer)) {
            return CLASSES.get(outer) + rest;
        }
        for (String[] p : PACKAGES) {
            if (name.startsWith(p[0])) {
                return p[1] + name.substring(p[0].length());
            }
        }
        // Names matching no rule, such as java/lang/String, come back unchanged.
        return name;
    }

    /**
     * args[0] is the input jar and args[1] the output; a missing argument fails before any file is
     * opened.
     */
    public static void main(String[] args) throws IOException {
        Remapper remapper = new Remapper() {
            @Override
            public String map(String internalName) {
                return Jetify.map(internalName);
            }
        };
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] bytes = readAll(in);
                if (e.getName().endsWith(".class")) {
                    // Flag 0 makes ASM compute no frames or stack sizes; renaming changes only
                    // names, so the reader's values stay valid.
                    ClassWriter writer = new ClassWriter(0);
                    new ClassReader(bytes).accept(new ClassRemapper(writer, remapper), 0);
                    bytes = writer.toByteArray();
                }
                // A new entry keeps only the name, so sizes and CRC are recomputed for the
                // rewritten bytes.
                out.putNextEntry(new ZipEntry(e.getName()));
                out.write(bytes);
                out.closeEntry();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        in.transferTo(buffer);
        return buffer.toByteArray();
    }
}
