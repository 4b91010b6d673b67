// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFileWrapper;

import javax.swing.JFileChooser;
import java.io.File;
import java.util.function.Function;

public class FileChooserFactory {
  private static final FileChooserFactory INSTANCE = new FileChooserFactory();

  /** Test hook: when set, save dialogs are not shown and this picks the file (null = cancel). */
  public static Function<FileSaverDescriptor, File> testSaveAnswer;

  public static FileChooserFactory getInstance() {
    return INSTANCE;
  }

  public FileSaverDialog createSaveFileDialog(FileSaverDescriptor descriptor, Project project) {
    return (baseDir, fileName) -> {
      File chosen;
      if (testSaveAnswer != null) {
        chosen = testSaveAnswer.apply(descriptor);
      }
      else {
        // A Swing save dialog replaces the IDE's. The project is ignored and the descriptor's
        // description is not shown.
        JFileChooser chooser = new JFileChooser(baseDir == null ? null : baseDir.toFile());
        chooser.setDialogTitle(descriptor.getTitle());
        if (fileName != null) chooser.setSelectedFile(new File(fileName));
        chosen = chooser.showSaveDialog(null) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
      }
      if (chosen == null) return null;
      String[] extensions = descriptor.getFileExtensions();
      if (extensions.length == 1 && !chosen.getName().endsWith("." + extensions[0])) {
        chosen = new File(chosen.getPath() + "." + extensions[0]);
      }
      return new VirtualFileWrapper(chosen);
    };
  }
}
