/*
 * Wraps a deferred computation so that it runs inside the Hadoop security context of a chosen
 * user; the constructor only stores it, and it runs when calculate is called.
 */
package org.jetbrains.hdfsplugin.hdfs.drivers;

import com.intellij.openapi.util.Computable;

import java.security.PrivilegedAction;

import org.apache.hadoop.security.UserGroupInformation;

public class WithUgi<T> {
    private final UserGroupInformation myUgi;
    private final Computable<T> myComputable;

    public WithUgi(UserGroupInformation ugi, Computable<T> computable) {
        myUgi = ugi;
        myComputable = computable;
    }

    // Runs the computation as the user of the given UserGroupInformation
    public T calculate() {
        // doAs returns whatever run returns, so the computation's result passes straight back to
        // the caller of calculate.
        return myUgi.doAs(new PrivilegedAction<T>() {
            @Override
            public T run() {
                return myComputable.compute();
            }
        });
    }
}
