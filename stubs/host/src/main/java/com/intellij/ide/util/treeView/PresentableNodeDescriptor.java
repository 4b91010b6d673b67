// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ide.util.treeView;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.openapi.project.Project;

import java.util.Objects;

/** A node whose text, icon and tooltip are kept in a PresentationData filled by update(PresentationData). */
public abstract class PresentableNodeDescriptor<E> extends NodeDescriptor<E> {
  private PresentationData myPresentation;

  protected PresentableNodeDescriptor(Project project, NodeDescriptor<?> parentDescriptor) {
    super(project, parentDescriptor);
  }

  @Override
  public final boolean update() {
    PresentationData fresh = new PresentationData();
    update(fresh);
    if (myName == null) myName = fresh.getPresentableText();
    myClosedIcon = fresh.getIcon(false);
    boolean changed = myPresentation == null || !Objects.equals(myPresentation.getPresentableText(), fresh.getPresentableText())
                      || myPresentation.getIcon(false) != fresh.getIcon(false);
    myPresentation = fresh;
    return changed;
  }

  protected abstract void update(PresentationData presentation);

  public final PresentationData getPresentation() {
    if (myPresentation == null) update();
    return myPresentation;
  }
}
