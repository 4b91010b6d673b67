// Stand-in for the IDE host, written from this project's calls.
package com.intellij.icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

/** The platform icons the project names; each is a blank 16x16 icon. */
public final class AllIcons {
  /**
   * Each icon is loaded when its group class initializes. This stub lists only the icons this
   * project names, while the platform's AllIcons has many more in each group.
   */
  private static Icon load(String path) {
    return IconManager.getInstance().getIcon(path, AllIcons.class.getClassLoader());
  }

  public static final class Actions {
    public static final Icon Back = load("icons/actions/Back.svg");
    public static final Icon Checked = load("icons/actions/Checked.svg");
    public static final Icon Close = load("icons/actions/Close.svg");
    public static final Icon CloseDarkGrey = load("icons/actions/CloseDarkGrey.svg");
    public static final Icon Copy = load("icons/actions/Copy.svg");
    public static final Icon Diff = load("icons/actions/Diff.svg");
    public static final Icon Download = load("icons/actions/Download.svg");
    public static final Icon Edit = load("icons/actions/Edit.svg");
    public static final Icon Execute = load("icons/actions/Execute.svg");
    public static final Icon Find = load("icons/actions/Find.svg");
    public static final Icon FindAndShowNextMatches = load("icons/actions/FindAndShowNextMatches.svg");
    public static final Icon GC = load("icons/actions/GC.svg");
    public static final Icon MenuOpen = load("icons/actions/MenuOpen.svg");
    public static final Icon MenuSaveall = load("icons/actions/MenuSaveall.svg");
    public static final Icon Menu_saveall = load("icons/actions/Menu_saveall.svg");
    public static final Icon ModuleDirectory = load("icons/actions/ModuleDirectory.svg");
    public static final Icon More = load("icons/actions/More.svg");
    public static final Icon Preview = load("icons/actions/Preview.svg");
    public static final Icon PreviewDetails = load("icons/actions/PreviewDetails.svg");
    public static final Icon PreviewDetailsVertically = load("icons/actions/PreviewDetailsVertically.svg");
    public static final Icon RealIntentionBulb = load("icons/actions/RealIntentionBulb.svg");
    public static final Icon Refresh = load("icons/actions/Refresh.svg");
    public static final Icon Restart = load("icons/actions/Restart.svg");
    public static final Icon Rollback = load("icons/actions/Rollback.svg");
    public static final Icon Search = load("icons/actions/Search.svg");
    public static final Icon Show = load("icons/actions/Show.svg");
    public static final Icon Suspend = load("icons/actions/Suspend.svg");
    public static final Icon Upload = load("icons/actions/Upload.svg");
  }

  public static final class Diff {
    public static final Icon Revert = load("icons/diff/Revert.svg");
  }

  public static final class FileTypes {
    public static final Icon Any_type = load("icons/filetypes/Any_type.svg");
    public static final Icon Custom = load("icons/filetypes/Custom.svg");
  }

  public static final class General {
    public static final Icon Add = load("icons/general/Add.svg");
    public static final Icon ArrowDown = load("icons/general/ArrowDown.svg");
    public static final Icon ArrowRight = load("icons/general/ArrowRight.svg");
    public static final Icon BalloonWarning = load("icons/general/BalloonWarning.svg");
    public static final Icon CollapseComponent = load("icons/general/CollapseComponent.svg");
    public static final Icon CollapseComponentHover = load("icons/general/CollapseComponentHover.svg");
    public static final Icon Error = load("icons/general/Error.svg");
    public static final Icon Filter = load("icons/general/Filter.svg");
    public static final Icon FitContent = load("icons/general/FitContent.svg");
    public static final Icon Information = load("icons/general/Information.svg");
    public static final Icon InlineAdd = load("icons/general/InlineAdd.svg");
    public static final Icon InlineAddHover = load("icons/general/InlineAddHover.svg");
    public static final Icon InlineRefresh = load("icons/general/InlineRefresh.svg");
    public static final Icon InspectionsOK = load("icons/general/InspectionsOK.svg");
    public static final Icon LayoutEditorOnly = load("icons/general/LayoutEditorOnly.svg");
    public static final Icon NotificationError = load("icons/general/NotificationError.svg");
    public static final Icon Pin_tab = load("icons/general/Pin_tab.svg");
    public static final Icon Remove = load("icons/general/Remove.svg");
    public static final Icon Settings = load("icons/general/Settings.svg");
    public static final Icon Warning = load("icons/general/Warning.svg");
    public static final Icon Web = load("icons/general/Web.svg");
  }

  public static final class Ide {
    public static final Icon Link = load("icons/ide/Link.svg");
  }

  public static final class Modules {
    public static final Icon GeneratedFolder = load("icons/modules/GeneratedFolder.svg");
  }

  public static final class Nodes {
    public static final Icon Cluster = load("icons/nodes/Cluster.svg");
    public static final Icon CopyOfFolder = load("icons/nodes/CopyOfFolder.svg");
    public static final Icon DataColumn = load("icons/nodes/DataColumn.svg");
    public static final Icon DataTables = load("icons/nodes/DataTables.svg");
    public static final Icon Folder = load("icons/nodes/Folder.svg");
    public static final Icon Locked = load("icons/nodes/Locked.svg");
    public static final Icon Package = load("icons/nodes/Package.svg");
  }

  public static final class RunConfigurations {
    public static final Icon TestFailed = load("icons/runconfigurations/TestFailed.svg");
    public static final Icon TestPassed = load("icons/runconfigurations/TestPassed.svg");
    public static final Icon TestSkipped = load("icons/runconfigurations/TestSkipped.svg");
    public static final Icon TestUnknown = load("icons/runconfigurations/TestUnknown.svg");
    public static final Icon ToolbarSkipped = load("icons/runconfigurations/ToolbarSkipped.svg");

    public static final class TestState {
      public static final Icon Run_run = load("icons/runconfigurations/teststate/Run_run.svg");
    }
  }

  public static final class Vcs {
    public static final Icon Arrow_right = load("icons/vcs/Arrow_right.svg");
  }
}
