package ejbs;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.websphere.security.auth.WSSubject;
import com.ibm.websphere.standin.AppServerSecurity;

import java.rmi.RemoteException;

import javax.naming.InitialContext;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.LoginContext;

import org.junit.jupiter.api.Test;

/**
 * Job S3: the security bean, created by the container stand-in behind the home bound in naming,
 * lets a caller pass only the checks of the roles the caller is in.
 */
class SecurityBeanTest {

    @Test
    void checksRefuseCallersNotInTheRole() throws Exception {
        AppServerSecurity.start();
        try {
            AppServerSecurity.addUser("hal", "hal-pw", "WBEDashboardUsers");
            // The lookup below must use this same name.
            AppServerSecurity.deploy("ejb/ejbs/WBESecurityBeanHome", WBESecurityBeanHome.class, WBESecurityBeanBean.class.getName());
            WBESecurityBean bean = ((WBESecurityBeanHome) new InitialContext().lookup("ejb/ejbs/WBESecurityBeanHome")).create();

            // The handler fills callbacks by position: name first, then password.
            LoginContext lc = new LoginContext("WSLogin", callbacks -> {
                ((NameCallback) callbacks[0]).setName("hal");
                ((PasswordCallback) callbacks[1]).setPassword("hal-pw".toCharArray());
            });
            lc.login();
            RemoteException failed = WSSubject.doAs(lc.getSubject(), () -> {
                try {
                    bean.checkRoleWBEDashboardUser();
                } catch (RemoteException e) {
                    // The exception is returned out of the action and rethrown after doAs, so the
                    // test fails with it.
                    return e;
                }
                // Still running as hal, who holds only WBEDashboardUsers.
                assertThrows(RemoteException.class, bean::checkRoleWBEUser);
                assertThrows(RemoteException.class, bean::checkRoleWBEAdmin);
                return null;
            });
            if (failed != null) {
                throw failed;
            }
            // no authenticated caller at all
            assertThrows(RemoteException.class, bean::checkRoleWBEDashboardUser);
        } finally {
            AppServerSecurity.stop();
        }
    }
}
