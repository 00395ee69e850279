import com.fenbetix.protocol.snmp.SnmpConst;
import com.fenbetix.protocol.snmp.SnmpSession;
import com.fenbetix.protocol.snmp.SnmpVarBind;

/**
 * Walks an SNMP subtree and prints each variable binding.
 * Usage: java SnmpWalkExample host port community oid
 */
public class SnmpWalkExample
{
	public static void main(String[] args) throws Exception
	{
		if (args.length != 4)
		{
			System.err.println("usage: SnmpWalkExample host port community oid");
			System.exit(2);
		}
		// SNMP v2c (version 1); the community serves both reads and writes
		SnmpSession session = new SnmpSession(args[0], Integer.parseInt(args[1]), args[2], args[2], SnmpConst.SNMPV2);
		session.setTimeout(3000);
		try
		{
			for (SnmpVarBind vb : session.snmpGetSubtree(args[3]))
				System.out.println(vb);
		}
		finally
		{
			session.close();
		}
	}
}
