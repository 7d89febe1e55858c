/*
 * Joins f_2 entries into a space-separated "b/c" string once, at construction. Each call to a()
 * appends the entries returned by provider.b(). getComponent creates the provider from the f_2 set
 * that the container returns.
 */
package app.version;

import java.util.Iterator;
import java.util.Set;

import app.version.d_2;
import app.version.f_2;
import app.version.i_2;
import xa.r_2;

public class UserAgentProvider implements i_2 {
  private final String userAgent;
  private final d_2 provider;

  UserAgentProvider(Set<f_2> versions, d_2 provider) {
    this.userAgent = buildUserAgent(versions);
    this.provider = provider;
  }

  public static xa.c_2 getComponent() {
    return xa.c_2.c(i_2.class)
        .b(r_2.o(f_2.class))
        .f(container -> createInstance(container))
        .d();
  }

  private static i_2 createInstance(xa.e_2 container) {
    return new UserAgentProvider(
        container.e(f_2.class), d_2.a());
  }

  /**
   * Two entries with b() "x", c() "1" and "y", "2" give "x/1 y/2", in the set's iteration order;
   * an empty set gives "".
   */
  private static String buildUserAgent(Set<f_2> versions) {
    StringBuilder sb = new StringBuilder();
    for (Iterator<f_2> iterator = versions.iterator(); iterator.hasNext(); ) {
      f_2 version = iterator.next();
      sb.append(version.b()).append('/').append(version.c());
      if (iterator.hasNext()) {
        sb.append(' ');
      }
    }
    return sb.toString();
  }


  @Override
  public String a() {
    Set<f_2> heartBeats = provider.b();
    if (heartBeats.isEmpty()) {
      return userAgent;
    }

    return userAgent + ' ' + buildUserAgent(heartBeats);
  }
}
