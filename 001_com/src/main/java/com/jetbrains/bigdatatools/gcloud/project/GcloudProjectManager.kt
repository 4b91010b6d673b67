/*
 * Lists the Cloud Resource Manager projects visible to a credential. It follows page tokens until
 * the last page and returns the projects that are usable, sorted by name. The service instance
 * comes from the IntelliJ application.
 */
package com.jetbrains.bigdatatools.gcloud.project

import com.google.api.client.http.HttpTransport
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.JsonFactory
import com.google.api.client.json.jackson.JacksonFactory
import com.google.api.services.cloudresourcemanager.CloudResourceManager
import com.google.api.services.cloudresourcemanager.model.Project
import com.intellij.openapi.application.ApplicationManager
import com.jetbrains.bigdatatools.gcloud.sdk.model.ExtendedCredential
import java.util.Locale

/*
 * <p>This implementation uses Google Cloud Resource Manager APIs.
 */
class GcloudProjectManager {
  private val httpTransport: HttpTransport = NetHttpTransport()
  private val jsonFactory: JsonFactory = JacksonFactory()

  fun listProjects(credential: ExtendedCredential): List<Project> {
    val defaultCloudResourceManagerClient = CloudResourceManager
      .Builder(httpTransport, jsonFactory, credential.credential)
      .setApplicationName("BDT")
      .build()

    // The first page is requested with up to 300 projects per page, which is also the size used
    // for every later page.
    var response = defaultCloudResourceManagerClient.projects().list().setPageSize(300).execute()
    var initialResponse = response

    // A missing response or an absent first page list ends the listing early with an empty result,
    // and no further pages are requested.
    if ((initialResponse == null) || (initialResponse.projects == null)) {
      return listOf()
    }

    val projects = initialResponse.projects

    // Later pages are appended onto the first page's list. The loop stops once a response carries
    // a null or empty next page token.
    while (response.nextPageToken.isNullOrEmpty().not()) {
      response = defaultCloudResourceManagerClient.projects()
        .list()
        .setPageToken(response.nextPageToken)
        .setPageSize(300)
        .execute()

      response.projects?.let { projects.addAll(it) }
    }

    // Projects marked DELETE_REQUESTED and projects without a projectId are dropped. Null names
    // become "" so that the case-insensitive sort by lowercased name cannot fail on them.
    return projects
      .filter { it.lifecycleState != "DELETE_REQUESTED" && it.projectId.isNullOrEmpty().not() }
      .onEach { if (it.name == null) it.name = "" }
      .sortedBy { it.name.lowercase(Locale.getDefault()) }
  }

  companion object {
    fun getInstance(): GcloudProjectManager = ApplicationManager.getApplication().getService(GcloudProjectManager::class.java)
  }
}
