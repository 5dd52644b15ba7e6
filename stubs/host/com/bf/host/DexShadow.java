// Stand-in for the device's dex reader (dalvik.system.DexFile), a Robolectric shadow: the app's code
// is not a dex file here, so opening any path reads the app's compiled classes (the directory that
// holds com.bf.sgscq.R) and entries() lists their names as a dex file of the app would.
package com.bf.host;

import dalvik.system.DexFile;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(DexFile.class)
public class DexShadow {
    private List<String> classNames;

    /**
     * DexFile throws IOException for a path it cannot open, but here any fileName works.
     */
    @Implementation
    protected void __constructor__(String fileName) throws Exception {
        // <root>/com/bf/sgscq/R.class
        Path root = Paths.get(DexShadow.class.getClassLoader().getResource("com/bf/sgscq/R.class").toURI())
                .getParent().getParent().getParent().getParent();
        try (Stream<Path> files = Files.walk(root)) {
            classNames = files.map(p -> root.relativize(p).toString().replace(File.separatorChar, '/'))
                    .filter(name -> name.endsWith(".class"))
                    .map(name -> name.substring(0, name.length() - ".class".length()).replace('/', '.'))
                    .sorted().collect(Collectors.toList());
        }
    }

    @Implementation
    protected Enumeration<String> entries() {
        return Collections.enumeration(classNames);
    }
}
