// Launcher for a real SSH server with SFTP (Apache MINA SSHD from Maven Central) on loopback, for the SFTP jobs.
package servers;

import org.apache.sshd.common.file.nativefs.NativeFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.config.keys.AuthorizedKeysAuthenticator;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.InteractiveProcessShellFactory;
import org.apache.sshd.server.shell.ProcessShellCommandFactory;
import org.apache.sshd.server.shell.ProcessShellFactory;
import org.apache.sshd.server.subsystem.SubsystemFactory;
import org.apache.sshd.sftp.server.SftpSubsystem;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/**
 * Starts an SSH server on 127.0.0.1. Arguments: [port (default 2222)] [folder an SFTP session starts in (default:
 * temporary)] [user (default bdt)] [password (default bdt)] [authorized_keys file for key login (default: none)]
 * [SFTP subsystem command (default: the server's own)]. SFTP, exec and shell channels all see this machine's real file
 * system paths; exec and shell channels run real local commands as the user that started the server. Runs until stopped.
 */
public final class SftpServer {
  public static SshServer start(int port, Path root, String user, String password, Path authorizedKeys) throws Exception {
    return start(port, root, user, password, authorizedKeys, null);
  }

  /**
   * With [sftpCommand] (e.g. {@code sudo -u nobody /usr/lib/openssh/sftp-server}) the SFTP subsystem is that local
   * command, run in [root], so that it has the rights of the user it runs as.
   */
  public static SshServer start(int port, Path root, String user, String password, Path authorizedKeys, String sftpCommand)
    throws Exception {
    Path home = root.toAbsolutePath();
    SshServer sshd = SshServer.setUpDefaultServer();
    sshd.setHost("127.0.0.1");
    sshd.setPort(port);
    sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(Files.createTempFile("sftp-host", ".ser")));
    sshd.setPasswordAuthenticator((name, pass, session) -> user.equals(name) && password.equals(pass));
    if (authorizedKeys != null) {
      AuthorizedKeysAuthenticator keys = new AuthorizedKeysAuthenticator(authorizedKeys);
      sshd.setPublickeyAuthenticator((name, key, session) -> user.equals(name) && keys.authenticate(name, key, session));
    }
    sshd.setFileSystemFactory(new NativeFileSystemFactory());
    sshd.setSubsystemFactories(List.of(sftpCommand == null ? new SftpSubsystemFactory() {
      @Override
      public Command createSubsystem(ChannelSession channel) throws IOException {
        return new SftpSubsystem(channel, this) {
          @Override
          public void setFileSystem(FileSystem fileSystem) {
            super.setFileSystem(fileSystem);
            defaultDir = home;
          }
        };
      }
    } : new SubsystemFactory() {
      @Override
      public String getName() {
        return "sftp";
      }

      @Override
      public Command createSubsystem(ChannelSession channel) throws IOException {
        String script = "cd '" + home + "' && exec " + sftpCommand;
        return new ProcessShellFactory(script, "/bin/sh", "-c", script).createShell(channel);
      }
    }));
    sshd.setCommandFactory(ProcessShellCommandFactory.INSTANCE);
    sshd.setShellFactory(InteractiveProcessShellFactory.INSTANCE);
    sshd.start();
    return sshd;
  }

  public static void main(String[] args) throws Exception {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 2222;
    Path root = args.length > 1 ? Path.of(args[1]) : Files.createTempDirectory("sftp-server");
    Files.createDirectories(root);
    String user = args.length > 2 ? args[2] : "bdt";
    String password = args.length > 3 ? args[3] : "bdt";
    Path keys = args.length > 4 && !args[4].isEmpty() ? Path.of(args[4]) : null;
    SshServer sshd = start(port, root, user, password, keys, args.length > 5 ? args[5] : null);
    System.out.println("SFTP ready at " + user + "@127.0.0.1:" + sshd.getPort() + " serving " + root.toAbsolutePath());
    Thread.currentThread().join();
  }
}
