/*
 * Exposes status, tool window and storage icons as static constants, each loaded once during class
 * initialization by the private load helper. The helper resolves every path through this class's
 * own class loader. The nested storage group calls that same helper but is a separate class, so
 * its icons load only when one of them is first read, not when the outer class initializes.
 */
package icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class BigdatatoolsHdfsIcons {
  public static final Icon Cluster = load("icons/cluster.svg", 926961220, 0);

  public static final Icon Error = load("icons/error.svg", 2140712698, 0);

  public static final Icon Running = load("icons/running.svg", -1536433415, 0);

  public static final Icon Empty = load("icons/empty.svg", 1219572732, 0);

  public static final Icon ToolWindowBigData = load("icons/toolWindowBigData.svg", 645926320, 2);

  public static final Icon ToolWindowEmr = load("icons/toolWindowEmr.svg", 1039853101, 2);

  public static final Icon Warning = load("icons/warning.svg", 951650016, 2);

  /**
   * Delegates to the platform IconManager singleton with this class's loader. Any path that is not
   * under icons/ in this class's resources cannot be found there.
   */
  private static @NotNull Icon load(@NotNull String path, int cacheKey, int flags) {
    return IconManager.getInstance().loadRasterizedIcon(path, BigdatatoolsHdfsIcons.class.getClassLoader(), cacheKey, flags);
  }

  /**
   * This group of fifteen icons shares its simple name with the storage group in the common icon
   * holder but is a separate class with different members, so callers must import it through the
   * right outer class. Its paths resolve through the outer class's loader.
   */
  public static final class StorageIcons {
    public static final Icon Gcs = load("icons/storageIcons/gcs.svg", 52914134, 0);

    public static final Icon AlibabaOSS = load("icons/storageIcons/alibabaOSS.svg", -588112719, 0);

    public static final Icon AmazonS3 = load("icons/storageIcons/amazonS3.svg", -1535854700, 0);

    public static final Icon Linode = load("icons/storageIcons/linode.svg", -729594669, 0);

    public static final Icon YandexCloud = load("icons/storageIcons/yandexCloud.svg", 390889914, 0);

    public static final Icon DigitalOceanSpaces = load("icons/storageIcons/digitalOceanSpaces.svg", 1576509685, 2);

    public static final Icon Minio = load("icons/storageIcons/minio.svg", 990490676, 0);

    public static final Icon WebHdfs = load("icons/storageIcons/webHdfs.svg", 2062401052, 0);

    public static final Icon AmazonEmr = load("icons/storageIcons/amazonEmr.svg", 944580835, 0);

    public static final Icon Mbs = load("icons/storageIcons/mbs.svg", -2002925280, 0);

    public static final Icon Sftp = load("icons/storageIcons/sftp.svg", -440995753, 0);

    public static final Icon HadoopSequence = load("icons/storageIcons/hadoopSequence.svg", -1021088955, 0);

    public static final Icon ParquetMultipart = load("icons/storageIcons/parquetMultipart.svg", 685520349, 0);

    public static final Icon Orc = load("icons/storageIcons/orc.svg", 1901863976, 0);

    public static final Icon Parquet = load("icons/storageIcons/parquet.svg", 748651733, 0);
  }
}
