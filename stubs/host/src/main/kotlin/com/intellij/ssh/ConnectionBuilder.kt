// Stand-in for the host, written from this project's calls.
package com.intellij.ssh

import com.intellij.openapi.project.Project
import com.intellij.remote.AuthType
import com.intellij.remote.RemoteCredentials
import com.intellij.ssh.channels.SftpChannel
import com.intellij.ssh.channels.ShellChannel
import net.schmizz.sshj.SSHClient
import net.schmizz.sshj.connection.channel.direct.Session
import net.schmizz.sshj.connection.channel.direct.SessionFactory
import net.schmizz.sshj.sftp.SFTPClient
import net.schmizz.sshj.sftp.SFTPEngine
import net.schmizz.sshj.transport.verification.PromiscuousVerifier
import java.io.InputStream
import java.io.OutputStream
import java.lang.reflect.Proxy
import java.util.concurrent.TimeUnit

/** The IDE's SSH connection to one host (over sshj): exec, shell and SFTP channels. */
fun RemoteCredentials.connectionBuilder(project: Project? = null): ConnectionBuilder = ConnectionBuilder(this)

class ConnectionBuilder(private val credentials: RemoteCredentials) {
  private var timeoutMillis = 30_000

  fun withConnectionTimeout(timeout: Int, unit: TimeUnit): ConnectionBuilder = apply {
    timeoutMillis = unit.toMillis(timeout.toLong()).toInt()
  }

  fun connect(): SSHClient {
    val client = SSHClient()
    try {
      client.addHostKeyVerifier(PromiscuousVerifier())
      client.connectTimeout = timeoutMillis
      client.timeout = timeoutMillis
      client.connect(credentials.host, credentials.port)
      when (credentials.authType) {
        AuthType.PASSWORD -> client.authPassword(credentials.userName, credentials.password.orEmpty())
        AuthType.KEY_PAIR -> client.authPublickey(credentials.userName, client.loadKeys(credentials.privateKeyFile))
        else -> client.authPublickey(credentials.userName)
      }
      return client
    }
    catch (t: Throwable) {
      client.close()
      throw t
    }
  }

  /** Opens SFTP through the server's subsystem, or through [command] run on an exec channel (e.g. under sudo). */
  fun openFailSafeSftpChannel(timeoutSeconds: Int, command: SftpChannelConfig.SftpCommand?): SftpChannel {
    val client = connect()
    try {
      val engine = if (command == null) SFTPEngine(client) else SFTPEngine(object : SessionFactory by client {
        override fun startSession(): Session = commandSession(client, command)
      })
      return SftpChannel(client, SFTPClient(engine.init()))
    }
    catch (t: Throwable) {
      client.close()
      throw t
    }
  }

  fun openShellChannel(): ShellChannel = ShellChannel(connect())

  fun execBuilder(command: String): ExecBuilder = ExecBuilder(command)

  inner class ExecBuilder(private val command: String) {
    private var wrapper: (Process) -> Process = { it }

    fun withExecChannelWrapperFactory(factory: (Process) -> Process): ExecBuilder = apply { wrapper = factory }

    fun execute(): Process = wrapper(execProcess(connect(), command))
  }

  /** A session whose "sftp" subsystem is [command] on an exec channel: SFTP goes over the command's streams. */
  private fun commandSession(client: SSHClient, command: SftpChannelConfig.SftpCommand): Session {
    val session = client.startSession()
    return Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Session::class.java)) { _, method, args ->
      if (method.name == "startSubsystem") {
        val sudo = command.sudoCommand
        val process = if (sudo == null) execProcess(null, command.command, session)
        else RunViaSudoInfo.random().let {
          it.sudoCommand = sudo.command
          interactWithSudoOverSsh(execProcess(null, it.patchCommand(command.command), session), it, sudo.sudoPasswordStringProvider)
        }
        subsystemOver(session, process)
      }
      else method.invoke(session, *(args ?: emptyArray()))
    } as Session
  }

  private fun subsystemOver(session: Session, process: Process): Session.Subsystem =
    Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Session.Subsystem::class.java)) { _, method, args ->
      when (method.name) {
        "getInputStream" -> process.inputStream
        "getOutputStream" -> process.outputStream
        "getErrorStream" -> process.errorStream
        "getExitStatus" -> if (process.isAlive) null else process.exitValue()
        else -> method.invoke(execCommands[session], *(args ?: emptyArray()))
      }
    } as Session.Subsystem

  private val execCommands = HashMap<Session, Session.Command>()

  private fun execProcess(client: SSHClient?, command: String, existing: Session? = null): Process {
    val session = existing ?: client!!.startSession()
    val cmd = session.exec(command)
    execCommands[session] = cmd
    return object : Process() {
      override fun getOutputStream(): OutputStream = cmd.outputStream
      override fun getInputStream(): InputStream = cmd.inputStream
      override fun getErrorStream(): InputStream = cmd.errorStream
      override fun waitFor(): Int {
        cmd.join()
        return exitValue()
      }

      override fun exitValue(): Int = cmd.exitStatus ?: throw IllegalThreadStateException()
      override fun isAlive(): Boolean = cmd.isOpen && cmd.exitStatus == null
      override fun destroy() {
        cmd.close()
        client?.close()
      }
    }
  }
}
