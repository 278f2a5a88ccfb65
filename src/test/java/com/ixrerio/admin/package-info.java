/** Plain JDK TLS, so that OkHttp trusts the server stand-in through javax.net.ssl.trustStore. */
@ConscryptMode(ConscryptMode.Mode.OFF)
package com.ixrerio.admin;

import org.robolectric.annotation.ConscryptMode;
