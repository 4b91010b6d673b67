// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.JFileChooser;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Chooses local files in a Swing file dialog. */
public final class FileChooser {
  private FileChooser() {
  }

  public static VirtualFile chooseFile(FileChooserDescriptor descriptor, Project project, VirtualFile toSelect) {
    VirtualFile[] files = choose(descriptor, toSelect, false);
    return files.length == 0 ? null : files[0];
  }

  /** Set by tests: answers the dialog instead of a user (an empty array cancels). */
  public static java.util.function.Function<FileChooserDescriptor, VirtualFile[]> testChooseAnswer;

  public static void chooseFile(FileChooserDescriptor descriptor, Project project, VirtualFile toSelect,
                                com.intellij.util.Consumer<? super VirtualFile> callback) {
    VirtualFile file = chooseFile(descriptor, project, toSelect);
    if (file != null) callback.consume(file);
  }

  public static VirtualFile[] chooseFiles(FileChooserDescriptor descriptor, Project project, VirtualFile toSelect) {
    return choose(descriptor, toSelect, descriptor.isChooseMultiple());
  }

  private static VirtualFile[] choose(FileChooserDescriptor descriptor, VirtualFile toSelect, boolean multiple) {
    if (testChooseAnswer != null) return testChooseAnswer.apply(descriptor);
    // A plain Swing dialog stands in for the IDE's chooser. The project is ignored and the
    // descriptor's description is not shown.
    JFileChooser chooser = new JFileChooser(toSelect != null ? new File(toSelect.getPath()) : null);
    chooser.setDialogTitle(descriptor.getTitle());
    chooser.setMultiSelectionEnabled(multiple);
    chooser.setFileSelectionMode(descriptor.isChooseFolders()
                                 ? (descriptor.isChooseFiles() ? JFileChooser.FILES_AND_DIRECTORIES : JFileChooser.DIRECTORIES_ONLY)
                                 : JFileChooser.FILES_ONLY);
    chooser.setFileFilter(new javax.swing.filechooser.FileFilter() {
      @Override
      public boolean accept(File file) {
        VirtualFile virtualFile = LocalFileSystem.getInstance().findFileByIoFile(file);
        return virtualFile == null || descriptor.isFileVisible(virtualFile);
      }

      @Override
      public String getDescription() {
        return descriptor.getTitle() == null ? "" : descriptor.getTitle();
      }
    });
    if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) return new VirtualFile[0];
    File[] chosen = multiple ? chooser.getSelectedFiles() : new File[]{chooser.getSelectedFile()};
    List<VirtualFile> result = new ArrayList<>();
    for (File file : chosen) {
      VirtualFile virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(file);
      if (virtualFile != null) result.add(virtualFile);
    }
    return result.toArray(new VirtualFile[0]);
  }
}
