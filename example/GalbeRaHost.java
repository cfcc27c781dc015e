// The native host's part, for trying GalbeRa by hand: starts GalbeRa as GalbeRa.main does, reads one call a line
// from standard input (class, method, then the arguments, separated by tabs), prints what each call returns,
// and ends with GalbeRa.destoryOOoParser(). A call that throws is answered with its exception.
import com.GalbeRa.GalbeRa;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;

public class GalbeRaHost
{
	public static void main(String[] args) throws Exception
	{
		new GalbeRa();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null)
		{
			if (line.isEmpty())
				continue;
			String[] fields = line.split("\t");
			String[] argv = Arrays.copyOfRange(fields, 2, fields.length);
			String answer;
			try
			{
				String[] result = GalbeRa.invokeMethod(fields[0], fields[1], argv);
				answer = result == null ? "null" : String.join(" | ", result);
			}
			catch (Exception e)
			{
				answer = e.toString();
			}
			System.out.println(fields[0] + "." + fields[1] + " -> " + answer);
		}
		GalbeRa.destoryOOoParser();
	}
}
