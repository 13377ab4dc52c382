// Boot script of the host example: boots the host stand-in and says that it is up. The host's entries are the static
// methods of com.talbero.host.Host.
import com.talbero.host.Host;
Host.boot();
System.out.println("host up as " + com.talbero.argo.ContextHelper.getThreadUserContext().getUserId() + ", " + Host.beanNames().length + " beans, REST resources at " + Host.restUri());
