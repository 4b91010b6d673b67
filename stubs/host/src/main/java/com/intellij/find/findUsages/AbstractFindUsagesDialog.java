// Stand-in for the IDE host, written from this project's calls.
package com.intellij.find.findUsages;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

/** The dialog that asks how to search for usages: here whether to search for text occurrences too. */
public abstract class AbstractFindUsagesDialog extends DialogWrapper {
  private final FindUsagesOptions findUsagesOptions;
  private final JCheckBox textOccurrences = new JCheckBox("Search for text occurrences");

  protected AbstractFindUsagesDialog(Project project, FindUsagesOptions findUsagesOptions) {
    super(project, true);
    this.findUsagesOptions = findUsagesOptions;
    textOccurrences.setSelected(findUsagesOptions.isSearchForTextOccurrences);
    setTitle("Find Usages");
    init();
  }

  @Override
  protected JComponent createCenterPanel() {
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    panel.add(textOccurrences);
    return panel;
  }

  /** The options of the dialog's choices. */
  public final FindUsagesOptions calcFindUsagesOptions() {
    calcFindUsagesOptions(findUsagesOptions);
    return findUsagesOptions;
  }

  public void calcFindUsagesOptions(FindUsagesOptions options) {
    options.isUsages = true;
    options.isSearchForTextOccurrences = textOccurrences.isSelected();
  }
}
