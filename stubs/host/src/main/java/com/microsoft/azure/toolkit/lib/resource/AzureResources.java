// Stand-in for the Azure toolkit's sign-in library (a sign-in service, not rebuilt), written from this project's calls.
package com.microsoft.azure.toolkit.lib.resource;

import com.microsoft.azure.toolkit.lib.AzService;

public class AzureResources implements AzService {
}
