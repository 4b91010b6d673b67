// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.editor.ex;

import javax.swing.JComponent;

/** The gutter of an editor. */
public class EditorGutterComponentEx extends JComponent {
}
