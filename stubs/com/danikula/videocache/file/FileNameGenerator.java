// Stand-in for AndroidVideoCache (com.danikula.videocache): maps URLs to already cached files; not the library.
package com.danikula.videocache.file;

public interface FileNameGenerator {
    String generate(String url);
}
