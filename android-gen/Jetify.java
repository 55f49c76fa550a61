// Rewrites the android.support names in the classes of libraries built before AndroidX (SmartRefreshLayout's
// io.github.scwang90 AARs) to their AndroidX names, as Gradle's Jetifier does. usage: java Jetify.java CLASSES_DIR
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

/**
 * Expects the classes directory as its only argument and overwrites every .class file found
 * anywhere under it with its remapped bytes.
 */
public class Jetify {
    /**
     * Prefixes of internal class names, tried top to bottom with the first match winning, so the
     * ViewPager entry must stay above android/support/v4/view/, or ViewPager would land in
     * androidx/core/view.
     */
    static final String[][] MAP = {
        {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
        {"android/support/v4/view/", "androidx/core/view/"},
        {"android/support/v4/widget/", "androidx/core/widget/"},
        {"android/support/v4/content/", "androidx/core/content/"},
        {"android/support/v4/app/", "androidx/fragment/app/"},
        {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
        {"android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"},
        {"android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"},
        {"android/support/annotation/", "androidx/annotation/"}};

    public static void main(String[] args) throws Exception {
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                for (String[] m : MAP) {
                    // Only the matched prefix is swapped, so
                    // android/support/v4/widget/NestedScrollView becomes
                    // androidx/core/widget/NestedScrollView; names matching no prefix pass through
                    // unchanged.
                    if (name.startsWith(m[0])) return m[1] + name.substring(m[0].length());
                }
                return name;
            }
        };
        for (Path p : (Iterable<Path>) Files.walk(Paths.get(args[0])).filter(f -> f.toString().endsWith(".class"))::iterator) {
            ClassWriter writer = new ClassWriter(0);
            // With flags 0 the writer keeps the frames and max stack sizes as read, with only the
            // type names inside them remapped; this works because no instruction is changed.
            new ClassReader(Files.readAllBytes(p)).accept(new ClassRemapper(writer, remapper), 0);
            Files.write(p, writer.toByteArray());
        }
    }
}
