/*
 * Reads query patterns from the file given by -q and molecules from the file given by -f, or from
 * standard input. It needs the STANDARD_RULES environment variable to name a standardizer setup
 * file. Each molecule is set as the target of a standardized search and matched against every
 * query in file order. For each match, the 1-based target atoms aligned with the query's
 * atom-mapped atoms are joined into a torsion key. Per molecule, a table keeps the query with the
 * largest match for each key, and one line per key is printed.
 */
package Utils;

import chemaxon.formats.MolImporter;
import chemaxon.sss.search.SearchException;
import chemaxon.sss.search.StandardizedMolSearch;
import chemaxon.standardizer.Standardizer;
import chemaxon.struc.Molecule;
import chemaxon.util.MolHandler;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Write out matches of patterns to torsions.
 */

public class torsMatch {


	/**
	 * Only -f and -q shape the run; the other options set locals that nothing later reads.
	 */
	public static void main(String[] args) {
		boolean GATHER_STATS = false;
		File file_name = new File("");
		int torsionDatatype = 0;
		RandomAccessFile q = null;
		String fname = null; //input file name for incoming molecules.
		Vector<String> queries = new Vector<String>(); 
		
		boolean REPORT_TORSIONS_THAT_MATCH=true;
		int max_query_number = 0;
		// An option given as the last argument, with no value after it, is ignored.
		for (int i=0;i<args.length;i++){
			if (args[i].equals("-map")){
				// these use atom maps
				GATHER_STATS = true;
			}else if (args[i].equals("-f")){
				if (i+1<args.length){
					fname = args[i+1];
					file_name = new File(args[i+1]);
				}
			}else if (args[i].equals("-map_as")){
				if (i+1<args.length){
					int atom_number = Integer.parseInt(args[i+1]);
					GATHER_STATS = true;
				}
			}else if (args[i].equals("-q")){
				if (i+1<args.length){

					try{
						q = new RandomAccessFile(new File(args[i+1]),"r");
					}catch(Exception ex){
						System.err.println(ex + " FATAL - cannot open the query file " +
								"specified using the -q option");
						System.exit(-1);
					}
				}
			}

		}

		MolImporter mi=null;
		// Without -f, file_name stays File(""), which does not exist, so molecules come from
		// standard input.
		if (! file_name.exists()){
			System.err.println("File not found - reading standard input");		
			try{
				mi = new MolImporter(System.in);
			}catch(Exception ex){
				System.err.println("FATAL - cannot open molimporter from standard in " + ex);
				System.exit(-1);
			}
		}else{
			try{
				mi = new MolImporter(fname);
			}catch(Exception ex){
				System.err.println("FATAL - cannot open molimporter from "+fname+" : " + ex);
				System.exit(-1);
			}		
		}

		String tmp="";
		String line=null;
		try{
			// Only the first space-separated token of each trimmed line is kept as the pattern;
			// anything after it on the line is dropped.
			while ((line = q.readLine()) != null){
				tmp = line.trim();
				String[] array = tmp.split(" ");
				++max_query_number;
				queries.add(array[0]);
			}
			q.close();
		}catch(Exception ex){
			System.err.println("FATAL ( cannot read line: " + ex);
			System.exit(-1);
		}


		try{
			// Check if there's a standard rule file available.
			String STANDARD_RULES = System.getenv("STANDARD_RULES");
			// The run stops with -1 if the variable is unset or names a path that does not exist.
			if (STANDARD_RULES==null || (!(new File(STANDARD_RULES).exists()) ) ){
					System.err.println("FATAL - need the environment variable STANDARD_RULES to " +
							"point to a valid xml standardizer setup file!");
					System.exit(-1);			
			}
			Standardizer s = new Standardizer(new File(STANDARD_RULES));	
			StandardizedMolSearch ms = new StandardizedMolSearch();
			ms.setStandardizer(s);
			Molecule m0 = null;


			int mol_cntr = 0;

			while ((m0 = mi.read()) != null) {
				ms.setTarget(m0);
				++mol_cntr;

				// hashtable of torsion : query_number + 1000 * match length
				Hashtable narrowest_matches = new Hashtable();

				// query_cntr becomes the 1-based position of the pattern in the query file.
				Integer query_cntr = new Integer(0);
				for (Enumeration e1 = queries.elements(); e1.hasMoreElements();)
				{
					String q1 = (String) e1.nextElement();
					
					query_cntr = query_cntr + 1;
					
					// Each pattern is parsed again for every molecule read.
					MolHandler mh = new MolHandler(q1);													
					ms.setQuery(mh.getMolecule());

					Molecule mm = mh.getMolecule();	
					
					
										
					// Keys are query atom indices whose atom map is positive; only the keys are
					// checked below.
					Hashtable mapped_atoms = new Hashtable();

					for (int i=0;i<mm.getAtomCount();i++){
						int map_val = mm.getAtom(i).getAtomMap();
						if (map_val > 0){
							mapped_atoms.put(i, new Integer(map_val));
						}
					}
					// Each hit is indexed by query atom and holds a target atom index; no hits
					// gives null.
					int[][] matches = ms.findAll();
					
					if (matches!=null){
												
						for (int ii=0;ii<matches.length;ii++){
								
							String all_atoms = "";
							int[] result = matches[ii];															
							String mapped_and_centrals="";

							// Orientation comes from the first and last target indices, so the
							// same torsion found from either end gives one key: hits [9,5,4,2] and
							// [2,4,5,9] with all atoms mapped both give "3-5-6-10".
							if (result[0] > result[result.length-1]){
								// count backwards.
								for (int rev = result.length-1; rev >-1;rev--){
									if (mapped_atoms.containsKey(rev)){
										mapped_and_centrals += Integer.toString(result[rev]+1) + "-";
									}
								}	
							}else{
								// count forwards.
								for (int forward=0; forward < result.length; forward++){
									if (mapped_atoms.containsKey(forward)){
										mapped_and_centrals += Integer.toString(result[forward]+1) + "-";
									}
								}	
							}
							// A pattern with no mapped atoms names no torsion.
							if (mapped_and_centrals.isEmpty()){
								continue;
							}
							//chop off last character.
							String the_torsion = mapped_and_centrals.substring(0, mapped_and_centrals.length()-1);
							
							
							// The value packs query number and match size, e.g. query 3 matching 5
							// atoms stores 5003. A stored entry is replaced only by a strictly
							// larger match, so ties keep the earlier query.
							if (narrowest_matches.containsKey(the_torsion)==false){
								narrowest_matches.put(the_torsion,
									new Integer(query_cntr+( 1000 * result.length)));
							}else{
								Integer snarf = (Integer) narrowest_matches.get(the_torsion);
								// Integer division recovers the stored match size: 5003 / 1000 =
								// 5.
								Integer old_query_len = snarf / 1000;
								if (old_query_len < result.length ){
									narrowest_matches.put(the_torsion,
										new Integer(query_cntr+( 1000 * result.length)));
								}
							}
						}

					}
				}
				// Hashtable enumeration does not follow insertion order, so lines for one molecule
				// come out in no set order.
				Enumeration e5 = narrowest_matches.keys();
				while (e5.hasMoreElements()){
					String torsion = (String) e5.nextElement();
					Integer snarf = (Integer) narrowest_matches.get(torsion);
					// The remainder after removing the thousands is the query number: 5003 - 5000
					// = 3.
					Integer narrowest_query_num = snarf - (1000 * (snarf/1000));
					System.out.println("Molecule " + mol_cntr + " >torsion " + torsion + " matches narrowest Stahl pattern # " + narrowest_query_num);
							
				}
			}
		}catch(IOException ex){
			ex.printStackTrace();
			System.exit(1);
		}catch(SearchException se){
			se.printStackTrace();
			System.exit(1);
		}

	}
}
