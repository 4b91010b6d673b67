package servers;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;

/** A self-signed certificate for the stand-ins' fixed host names, made once with the JDK's keytool. */
public final class SelfSignedTls {
  private SelfSignedTls() {
  }

  /**
   * The TLS context of the certificate kept in {@code keyStore}, made for the subject alternative names {@code san} when
   * the store does not exist yet; its certificate is then also written to {@code certificate} and to the trust store
   * {@code trustStore} that clients load.
   */
  public static SSLContext sslContext(Path keyStore, Path certificate, Path trustStore, String alias, String san, String password)
    throws Exception {
    if (!Files.exists(keyStore)) {
      keytool("-genkeypair", "-alias", alias, "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=" + alias,
              "-ext", san, "-storetype", "PKCS12", "-keystore", keyStore.toString(), "-storepass", password, "-keypass", password);
      keytool("-exportcert", "-alias", alias, "-keystore", keyStore.toString(), "-storepass", password, "-file", certificate.toString());
      keytool("-importcert", "-noprompt", "-alias", alias, "-file", certificate.toString(), "-storetype", "PKCS12",
              "-keystore", trustStore.toString(), "-storepass", password);
    }
    KeyStore store = KeyStore.getInstance("PKCS12");
    try (InputStream in = Files.newInputStream(keyStore)) {
      store.load(in, password.toCharArray());
    }
    KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    keys.init(store, password.toCharArray());
    SSLContext context = SSLContext.getInstance("TLS");
    context.init(keys.getKeyManagers(), null, null);
    return context;
  }

  private static void keytool(String... args) throws Exception {
    String[] command = new String[args.length + 1];
    command[0] = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
    System.arraycopy(args, 0, command, 1, args.length);
    Process process = new ProcessBuilder(command).inheritIO().start();
    if (process.waitFor() != 0) throw new IllegalStateException("keytool failed: " + String.join(" ", command));
  }
}
