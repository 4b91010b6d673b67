/*
 * Holds the shared icons as static constants, each built once during class initialization by
 * passing a resource path, an integer cache key and a flags value to the private load helper. The
 * nested groups have no loader of their own and call the outer helper, so every path here resolves
 * through this outer class's class loader. Each nested class is initialized separately on its own
 * first use, so its icons load only when one of its constants is first read, not when the outer
 * class loads.
 */
package icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class BigdatatoolsCommonIcons {
  public static final Icon BigData = load("icons/bigData.svg", -2114449042, 0);

  public static final Icon CollapseallVertical = load("icons/collapseallVertical.svg", 335739389, 2);

  public static final Icon ExpandallVertical = load("icons/expandallVertical.svg", 1941955415, 2);

  /**
   * Delegates to the platform IconManager singleton, which does the actual loading. Using this
   * class's loader ties the lookup to the resources shipped with this class, so every SVG path
   * must exist under icons/ there.
   */
  private static @NotNull Icon load(@NotNull String path, int cacheKey, int flags) {
    return IconManager.getInstance().loadRasterizedIcon(path, BigdatatoolsCommonIcons.class.getClassLoader(), cacheKey, flags);
  }

  public static final class Nodes {
    public static final Icon Catalogs = load("icons/nodes/catalogs.svg", -653947521, 0);

    public static final Icon Databases = load("icons/nodes/databases.svg", -508889468, 0);
  }

  public static final class RfsIcons {
    public static final Icon RemoteFS = load("icons/rfsIcons/remoteFS.svg", -2044761365, 2);

    public static final Icon Local = load("icons/rfsIcons/local.svg", -724096967, 0);

    public static final Icon S3 = load("icons/rfsIcons/S3.svg", -932658063, 0);

    public static final Icon Hadoop = load("icons/rfsIcons/hadoop.svg", 1568037378, 0);

    public static final Icon Orc = load("icons/rfsIcons/orc.svg", 1901863976, 0);

    public static final Icon Csv = load("icons/rfsIcons/csv.svg", -719149444, 0);

    public static final Icon Tsv = load("icons/rfsIcons/tsv.svg", -1808119476, 0);

    public static final Icon Avro = load("icons/rfsIcons/avro.svg", -1712981250, 0);

    public static final Icon Parquet = load("icons/rfsIcons/parquet.svg", 748651733, 0);
  }

  public static final class StorageIcons {
    public static final Icon BucketVersioned = load("icons/storageIcons/bucketVersioned.svg", -372806228, 0);

    public static final Icon Bucket = load("icons/storageIcons/bucket.svg", -1993546103, 0);
  }

  public static final class Table {
    public static final Icon ConfigureColumns = load("icons/table/configureColumns.svg", -1696922170, 2);

    public static final Icon Ddl = load("icons/table/ddl.svg", 797406689, 2);
  }
}
