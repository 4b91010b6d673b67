// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

public class FileTypeRegistry {
  private static final FileTypeRegistry INSTANCE = new FileTypeRegistry();

  public static FileTypeRegistry getInstance() {
    return INSTANCE;
  }

  public FileType getFileTypeByFileName(String fileName) {
    int dot = fileName.lastIndexOf('.');
    String extension = dot < 0 ? "" : fileName.substring(dot + 1);
    FileType registered = registeredTypes().get(extension);
    if (registered != null) return registered;
    // An unregistered extension gets a new non-binary type named after it, unlike the platform,
    // which gives the unknown file type.
    return new FileType() {
      public String getName() {
        return extension.isEmpty() ? "PLAIN_TEXT" : extension.toUpperCase();
      }

      public String getDescription() {
        return getName();
      }

      public String getDefaultExtension() {
        return extension;
      }

      public Icon getIcon() {
        return IconLoader.getIcon("/fileTypes/" + extension + ".svg", FileTypeRegistry.class);
      }

      public boolean isBinary() {
        return false;
      }
    };
  }

  /** The file types of the plug-in's file type factories, by extension. */
  private static java.util.Map<String, FileType> registeredTypes() {
    java.util.Map<String, FileType> types = new java.util.HashMap<>();
    for (Object factory : com.intellij.stubhost.Extensions.INSTANCE.extensions("com.intellij.fileTypeFactory")) {
      ((FileTypeFactory)factory).createFileTypes(new FileTypeConsumer() {
        @Override
        public void consume(FileType fileType) {
          types.put(fileType.getDefaultExtension(), fileType);
        }

        @Override
        public void consume(FileType fileType, String extensions) {
          for (String extension : extensions.split(";")) types.put(extension, fileType);
        }
      });
    }
    return types;
  }
}
