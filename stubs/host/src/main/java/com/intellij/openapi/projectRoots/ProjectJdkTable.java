// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.projectRoots;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.util.messages.Topic;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The SDKs of the application, kept in memory; adding one tells the JDK_TABLE_TOPIC listeners. */
public final class ProjectJdkTable {
  public static final Topic<Listener> JDK_TABLE_TOPIC = new Topic<>("Project JDK table", Listener.class);
  private static final ProjectJdkTable ourInstance = new ProjectJdkTable();
  private final List<Sdk> sdks = new CopyOnWriteArrayList<>();

  public static ProjectJdkTable getInstance() {
    return ourInstance;
  }

  public Sdk[] getAllJdks() {
    return sdks.toArray(new Sdk[0]);
  }

  public List<Sdk> getSdksOfType(SdkTypeId type) {
    List<Sdk> result = new ArrayList<>();
    for (Sdk sdk : sdks) if (type.equals(sdk.getSdkType())) result.add(sdk);
    return result;
  }

  /**
   * There is no write-action check here, unlike IntelliJ, which requires addJdk to run inside a
   * write action.
   */
  public void addJdk(Sdk sdk) {
    sdks.add(sdk);
    ApplicationManager.getApplication().getMessageBus().syncPublisher(JDK_TABLE_TOPIC).jdkAdded(sdk);
  }

  public interface Listener {
    void jdkAdded(Sdk jdk);

    void jdkRemoved(Sdk jdk);

    void jdkNameChanged(Sdk jdk, String previousName);
  }
}
