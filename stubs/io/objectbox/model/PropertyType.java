// Stand-in for ObjectBox (io.objectbox): a small in-memory object store; not the library.
package io.objectbox.model;

public final class PropertyType {
    public static final int Bool = 1;
    public static final int Short = 3;
    public static final int Int = 5;
    public static final int Long = 6;
    public static final int Double = 8;
    public static final int String = 9;

    private PropertyType() {
    }
}
