/*
 * Runs one query against an Indri index and ranks the categories of the matching documents. Each
 * result's "docat" metadata holds the JSON array written by DocumentOfIndex, which is parsed back
 * into CategoryScoreRank objects. Every category, and separately every parent category, adds up a
 * weight of 2 raised to the result's score. Both totals are then sorted ascending and printed with
 * names looked up in a category table read from a semicolon-separated CSV, so the strongest
 * category appears last in each list.
 */
package lemur;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import lemur.dataStructures.CategoryScoreRank;

import lemurproject.indri.QueryEnvironment;
import lemurproject.indri.ScoredExtentResult;

import org.supercsv.cellprocessor.Optional;
import org.supercsv.cellprocessor.ParseInt;
import org.supercsv.cellprocessor.constraint.NotNull;
import org.supercsv.cellprocessor.ift.CellProcessor;
import org.supercsv.io.CsvListReader;
import org.supercsv.io.ICsvListReader;
import org.supercsv.prefs.CsvPreference;

import sqlite.CategoryDataSource;
import sqlite.dataSources.Category;

public class queryIndexTesting
{


	public static void main(String[] args)
	{
		System.setProperty("java.library.path", ".");

		 String testindex = "files/bridedex_v2/";
		 String csv = "files/KDD_Categories_v2.csv";
		 
		// Passed to runQuery as the number of results requested, so up to 100000 matching
		// documents are scored and added up.
		int Threshold = 100000;
		String query = "zoo disny";
		
		

		QueryEnvironment qenv = new QueryEnvironment();
		try
		{
			qenv.addIndex(testindex);
			// Characters other than letters, digits and whitespace become spaces before trimming
			// and lowercasing, e.g. "zoo, Disny!" becomes "zoo  disny", so punctuation does not
			// reach the Indri query parser.
			ScoredExtentResult[] scResult = qenv.runQuery(query.replaceAll("[^a-z\\sA-Z0-9]", " ").trim().toLowerCase(), Threshold);
			// One metadata string comes back per result, in the same order as scResult, so
			// doccateg[r] belongs to scResult[r].
			String[] doccateg = qenv.documentMetadata(scResult, "docat");
			
			Hashtable<Integer, Category> categs = loadCategoriesFromCSV(csv);
			
			Hashtable<Integer,Double> count = new Hashtable<Integer,Double>(); 
			Hashtable<Integer,Double> count2 = new Hashtable<Integer,Double>(); 
			int r, j;
			for (r = 0; r < scResult.length; r++)
			{
				// The JSON constructor of CategoryScoreRank calls get on all seven keys that
				// toJSON writes, so each stored object must carry every key, even when its value
				// is JSON null.
				JsonArray ja = (JsonArray) new JsonParser().parse(doccateg[r]);
				for (j = 0; j < ja.size(); j++)
				{
					CategoryScoreRank csr = new CategoryScoreRank(ja.get(j).getAsJsonObject());
					if(count.containsKey(csr._id)==false)
					{
						// Each occurrence adds 2^score: a result scoring -1 adds 0.5 and one
						// scoring -3 adds 0.125, so higher-scored documents weigh more and every
						// contribution stays positive.
						count.put(csr._id, Math.pow(2.0, scResult[r].score));
					}
					else
					{
						count.replace(csr._id, count.get(csr._id)+Math.pow(2.0, scResult[r].score));
					}
					
					// A top-level category has a JSON null parent_id and no parent to add to.
					if(csr.parent_id != null)
					{
						// The same weight is credited to the parent category, once for each child
						// category listed on a matching document.
						if(count2.containsKey(csr.parent_id)==false)
						{
							count2.put(csr.parent_id, Math.pow(2.0, scResult[r].score));
						}
						else
						{
							count2.replace(csr.parent_id, count2.get(csr.parent_id)+Math.pow(2.0, scResult[r].score));
						}
					}
					
				}
			}
			
			ArrayList<Map.Entry<Integer,Double>> l = new ArrayList<Map.Entry<Integer,Double>>(count.entrySet());
		    Collections.sort(l, new Comparator<Map.Entry<Integer,Double>>()
		    	    {
		    	        public int compare(Map.Entry<Integer,Double> o1, Map.Entry<Integer,Double> o2) 
		    	        {
		    	            // Ascending order by total weight, so the largest total is printed
		    	            // last.
		    	            return o1.getValue().compareTo(o2.getValue());
		    	        }
		    	    });
		    
		    for(int q=0; q<l.size(); q++)
		    {
		        System.out.println(categs.get(l.get(q).getKey())._id+" "+categs.get(l.get(q).getKey()).name+ " -> "+l.get(q).getValue());
		    }
		    
		    System.out.println("-----------------------------------");
		    
		    ArrayList<Map.Entry<Integer,Double>> ll = new ArrayList<Map.Entry<Integer,Double>>(count2.entrySet());
		    Collections.sort(ll, new Comparator<Map.Entry<Integer,Double>>()
		    	    {
		    	        public int compare(Map.Entry<Integer,Double> o1, Map.Entry<Integer,Double> o2) 
		    	        {
		    	            return o1.getValue().compareTo(o2.getValue());
		    	        }
		    	    });
		       
		    for(int q=0; q<ll.size(); q++)
		    {
		        System.out.println(categs.get(ll.get(q).getKey())._id+" "+categs.get(ll.get(q).getKey()).name+ " -> "+ll.get(q).getValue());
		    }
		}
		catch (Exception e)
		{
			System.err.println("ERROR to open index '" + testindex + "' in retrieveSuggestionsForSpecificTopics(...)':" + e.toString());
		}
		finally
		{
			// Closed in finally so the index is released even when parsing or the CSV load throws.
			qenv.close();
		}
		
	}//end main

	public static Hashtable<Integer, Category> loadCategoriesFromCSV(String file)
	{
		Hashtable<Integer, Category> categ = new Hashtable<Integer, Category>();
		// Fields are quoted with double quotes and separated by semicolons, and lines end with
		// CRLF.
		CsvPreference STANDARD_PREFERENCE = new CsvPreference.Builder('"', ';', "\r\n").build();
		try (ICsvListReader inFile = new CsvListReader(new FileReader(file), STANDARD_PREFERENCE))
		{

			// Columns are a required integer id, a required name, an optional description, an
			// optional integer parent id and an optional integer flag. A missing id or name raises
			// a constraint exception that is not caught here and reaches the caller.
			final CellProcessor[] processors = new CellProcessor[] { new NotNull(new ParseInt()), new NotNull(), new Optional(), new Optional(new ParseInt()), new Optional(new ParseInt()) };

			// Reads and discards the header row so only data rows reach the loop.
			inFile.getHeader(true);
			List<Object> customerList;
			while ((customerList = inFile.read(processors)) != null)
			{

				Integer _id = (Integer) customerList.get(0);
				String name = (String) customerList.get(1);
				String desc = (String) customerList.get(2);
				Integer parent_id = (Integer) customerList.get(3);
				Integer forUploading = (Integer) customerList.get(4);

				// A repeated id overwrites the earlier row.
				categ.put(_id, new Category(_id, name, desc, parent_id, forUploading));
			}
		}
		catch (FileNotFoundException ex)
		{
			Logger.getLogger(CategoryDataSource.class.getName()).log(Level.SEVERE, null, ex);
		}
		catch (IOException ex)
		{
			Logger.getLogger(CategoryDataSource.class.getName()).log(Level.SEVERE, null, ex);
		}

		// When the file is missing or reading fails, the error is logged and the rows loaded so
		// far, possibly none, are returned.
		return categ;
	}	

}//end queryIndexTesting
