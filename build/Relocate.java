/*
 * Copies each .class entry of the jars named after the third argument into an output folder,
 * renaming one package prefix with ASM. Jars are read in argument order, and non-class entries are
 * skipped. Each class goes through a ClassRemapper built on the anonymous Remapper, and the result
 * is written to the path of its renamed name. That same remapper also gives the output path, so
 * file locations match the rewritten class names.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

/**
 * Copies the classes of jars into a folder with one package prefix renamed, as a shading plugin's
 * relocation does. Arguments: folder, old prefix, new prefix (both as a/b/), jars.
 */
public class Relocate {
    public static void main(String[] args) throws IOException {
        Path out = Paths.get(args[0]);
        String from = args[1], to = args[2];
        Remapper remapper = new Remapper(Opcodes.ASM9) {
            @Override
            public String map(String name) {
                // The prefix is matched as plain text on slash-separated names: with from "a/b/"
                // and to "x/y/", "a/b/C" becomes "x/y/C" and "c/D" is returned unchanged.
                return name.startsWith(from) ? to + name.substring(from.length()) : name;
            }

            @Override
            public Object mapValue(Object value) {
                // String constants are also renamed in dotted form, so "a.b.C" becomes "x.y.C".
                // Other constant kinds go to super.mapValue.
                String dotted = from.replace('/', '.');
                if (value instanceof String && ((String) value).startsWith(dotted)) {
                    return to.replace('/', '.') + ((String) value).substring(dotted.length());
                }
                return super.mapValue(value);
            }
        };
        for (int i = 3; i < args.length; i++) {
            try (JarFile jar = new JarFile(args[i])) {
                for (JarEntry entry : Collections.list(jar.entries())) {
                    String name = entry.getName();
                    if (!name.endsWith(".class")) continue;
                    // Flags 0 make the writer compute neither stack sizes nor frames; the values
                    // read from the input are passed through as they are.
                    ClassWriter writer = new ClassWriter(0);
                    try (InputStream in = jar.getInputStream(entry)) {
                        new ClassReader(in).accept(new ClassRemapper(writer, remapper), 0);
                    }
                    // The entry name without ".class" is mapped as an internal name, so
                    // "a/b/C.class" lands at out/x/y/C.class.
                    Path target = out.resolve(remapper.map(name.substring(0, name.length() - ".class".length())) + ".class");
                    Files.createDirectories(target.getParent());
                    // Files.write replaces an existing file, so a later jar's class with the same
                    // renamed name overwrites an earlier one.
                    Files.write(target, writer.toByteArray());
                }
            }
        }
    }
}
