/*
 * Watches a text file by rereading it from the top on a fixed-rate timer, and on the first line
 * that contains the search text, ignoring case, runs a command once with that line substituted in.
 * main parses flag/value pairs, applies defaults, checks the required flags and that the file
 * exists, then schedules one anonymous TimerTask and returns. The timer's thread keeps the process
 * alive until a match cancels it. The task reads the parsed settings through captured final
 * locals, prints progress only with -d, and appends one line per run to a record file when one is
 * given.
 */
package com.solririx;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.lang.management.ManagementFactory;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FileObserver {

public static void main(String[] args) throws Exception {
	List<String> argsList = new ArrayList<String>();
	for( String arg : args ){
		argsList.add( arg );
	}
	
	final String			FIXTURE_OBSERVE = "-observe";
	String					observeTarget = null;
	
	final String			FIXTURE_FIND = "-find";
	String					findTarget = null;
	
	final String			FIXTURE_INTERVAL = "-interval";
	String					observe_interval = null;
	
	final String			FIXTURE_PLAN_COMMAND = "-planCommand";
	String[]				planCommand = null;
	
	final String			FIXTURE_PROCESSRECORD_OUTPUT = "-processRecordOut";
	String					processRecordOut = null;
	
	final String			FIXTURE_PROCESSRECORD_OUTPUT_ID = "-processRecordOutId";
	String					processRecordOutId = null;
	
	final String			FIXTURE_DEBUG = "-d";
	boolean					debugFlag = false;
	
	final String			FIXTURE_HELP = "-h";
	
	// Each flag takes the argument right after it. Because indexOf returns the first position, a
	// repeated flag keeps the value that follows its first occurrence. A flag given as the last
	// argument makes get throw IndexOutOfBoundsException.
	for( String arg : argsList ){
		
		if( arg.equals( FIXTURE_OBSERVE ) ){
			observeTarget = argsList.get( argsList.indexOf( arg ) + 1 );//get next value
		}
		
		if( arg.equals( FIXTURE_FIND ) ){
			findTarget = argsList.get( argsList.indexOf( arg ) + 1 );//get next value
		}
		
		if( arg.equals( FIXTURE_INTERVAL ) ){
			observe_interval = argsList.get( argsList.indexOf( arg ) + 1 );//get next value
		}
		
		if( arg.equals( FIXTURE_PLAN_COMMAND ) ){
			// Commas split the value into the argv array handed to exec, so
			// "open,FOUNDLINE,-a,Google Chrome" becomes four elements, and the space in "Google
			// Chrome" stays inside one element.
			String planCommandArraySource = argsList.get( argsList.indexOf( arg ) + 1 );//get next value
			planCommand = planCommandArraySource.split(",");
		}
		
		if( arg.equals( FIXTURE_PROCESSRECORD_OUTPUT ) ){
			processRecordOut = argsList.get( argsList.indexOf( arg ) + 1 );//get next value
		}
		
		if( arg.equals( FIXTURE_PROCESSRECORD_OUTPUT_ID ) ){
			processRecordOutId = argsList.get( argsList.indexOf( arg ) + 1 );//get next value
		}
		
		if( arg.equals( FIXTURE_DEBUG ) ){
			debugFlag = true;
		}
		
		// Help is handled inside the loop, ahead of the required-flag checks below, so -h alone
		// prints the usage and returns without starting a timer; flags placed before -h are still
		// parsed first.
		if( arg.equals( FIXTURE_HELP ) ){
			String[] usage = new String[]{
					"USAGE: FileObserver -" +
							FIXTURE_OBSERVE.substring(1) + " O -" +
							FIXTURE_FIND.substring(1) + " F " +
							"[option...]"
					, FIXTURE_HELP + "\t\t" + "Shows this help message."
					, FIXTURE_DEBUG + "\t\t" + "Show debugPrint."
					, FIXTURE_OBSERVE + "\t" + "path for file that be observed"
					, FIXTURE_FIND + "\t\t" + "word for search in [" + FIXTURE_OBSERVE.substring(1) + "].file by each line. same as Pattern.compile(Pattern.quote(find), Pattern.CASE_INSENSITIVE).matcher(targetLine).find()"
					, "\t\t\twhen [" + FIXTURE_FIND.substring(1) + "] found, <matched line> will insert into the magicNumber <" + "FOUNDLINE" + ">"
					, FIXTURE_PLAN_COMMAND + "\t" + "The command that execute after matched. "
					, "\t\t\te.g. [-" + FIXTURE_PLAN_COMMAND.substring(1) + " open,http://google.com,-a,Safari]" + " will be execute as [open http:// -a Safari]."
					, "\t\t\tmagicNumber <" + "FOUNDLINE" + "> will be replaced from [" + "-" + FIXTURE_PLAN_COMMAND.substring(1) + " " + "FOUNDLINE" + "] to [" + "-" + FIXTURE_PLAN_COMMAND.substring(1) + " " + "somethingFoundLineFromObservedFile" + "]"
					, FIXTURE_INTERVAL + "\t" + "[optional] ms for search-interval. default is 1000."
					, FIXTURE_PROCESSRECORD_OUTPUT + "\t\t" + "[optional] write out log of this observer. append line. if not exist, no error."
					, FIXTURE_PROCESSRECORD_OUTPUT_ID + "\t" + "[optional] the identity-string of this observer. write down into record-out."
					};
			for( String useageLine : usage){
				System.out.println(useageLine);
			}
			return;
		}
	}
	
	final String			FIXTURE_LOGTYPE_OBSERVE = "observing";
	final String			FIXTURE_LOGTYPE_FOUND = "found";
	
	final String			DEFAULT_OBSERVE_INTERVAL = "1000";
	final String			DEFAULT_PLANCOMMAND_FOUNDLINE = "FOUNDLINE";
	final String			DEFAULT_PROCESSRECORD_OUT = null;
	final String			DEFAULT_PROCESSRECORD_OUTID = "undefined";
	final boolean			DEFAULT_DEBUGFLAG = false;
	
	// Required flags are checked in the order observe, find, planCommand, so when several are
	// missing the message names the first of these.
	if( observeTarget == null ){
		throw new Exception("no -" + FIXTURE_OBSERVE.substring(1) + " found. " + "e.g. -" + FIXTURE_OBSERVE.substring(1) + " test.txt");
	}
	if( findTarget == null ){
		throw new Exception("no -" + FIXTURE_FIND.substring(1) + " found. " + "e.g. -" + FIXTURE_FIND.substring(1) + " http://");
	}
	
	// The interval stays a string until Long.valueOf below, which throws NumberFormatException for
	// non-numeric text.
	if( observe_interval == null ){
		observe_interval = DEFAULT_OBSERVE_INTERVAL;
	}
	if( planCommand == null ){
		throw new Exception("no -" + FIXTURE_PLAN_COMMAND.substring(1) + " found. " + "e.g. -" + FIXTURE_PLAN_COMMAND.substring(1) + " " + "\"open,wholeTexts,-a,Google Chrome\"");
	}
	if( processRecordOut == null ){
		processRecordOut = DEFAULT_PROCESSRECORD_OUT;
	}
	if( processRecordOutId == null ){
		processRecordOutId = DEFAULT_PROCESSRECORD_OUTID;
	}
	if( debugFlag == false ){
		debugFlag = DEFAULT_DEBUGFLAG;
	}
	
	// resolve the observed path against the current working directory
	URI path = new File(observeTarget).toURI();
	
	final File file = new File( path );
	// Existence is checked only here. If the file disappears later, each run's FileReader fails
	// and the error is only logged.
	if( !file.exists() ){
		throw new Exception( "observeTarget " + observeTarget + " could not found in " + new File(".").getAbsoluteFile().getParent() );
	}
	
	// new Timer() runs its tasks on a non-daemon thread, so the JVM stays up after main returns
	// until the timer is cancelled.
	Timer timer = new Timer();
	// Copies into final locals so that the anonymous TimerTask can capture them.
	final String final_observeTarget = observeTarget;
	final String final_findTarget = findTarget;
	final long final_observe_interval = Long.valueOf(observe_interval);
	final String[] final_planCommand = planCommand;
	final String final_processRecordOut = processRecordOut;
	final String final_processRecordOutId = processRecordOutId;
	final boolean final_debugFlag = debugFlag;
	final Timer final_timer = timer;
	// The first run starts at once (delay 0), then one runs every interval ms. Each run rereads
	// the whole file from its first line, so a line already present matches just as a newly added
	// one would.
	timer.scheduleAtFixedRate( new TimerTask(){
		public void run() {
			log( FIXTURE_LOGTYPE_OBSERVE + ":" + final_observeTarget + "," + "interval:" + final_observe_interval + "," + "output:" + final_processRecordOut);
			
			try {
				FileReader filereader = new FileReader( file );
				BufferedReader br = new BufferedReader(filereader);
				
				String targetLine = br.readLine();
				while( targetLine != null ){
					if( java.util.regex.Pattern.compile(java.util.regex.Pattern.quote(final_findTarget), java.util.regex.Pattern.CASE_INSENSITIVE).matcher(targetLine).find() ){
						// The task and the timer are both cancelled before the command runs. A
						// Timer cancelled from inside a running task makes that run the last, so
						// the command starts at most once even if exec throws.
						cancel();
						final_timer.cancel();
						
						int planIndex = 0;
						for( String param : final_planCommand){
							if( param.equals( DEFAULT_PLANCOMMAND_FOUNDLINE ) ){
								final_planCommand[ planIndex ] = targetLine;
							}
							planIndex++;
						}
						
						String appendCommandForReference = new String();
						for(String command : final_planCommand){
							appendCommandForReference = appendCommandForReference + command + " ";
						}
						log("process:\""+final_processRecordOutId+"\"" + " will run as:" + appendCommandForReference);
						
						// exec receives the array as argv with no shell, so each element is one
						// argument; the started process is not waited on.
						Runtime.getRuntime().exec( final_planCommand );
						
						// On a match the record file gets a found line here, and then an observing
						// line after the loop as well.
						if( final_processRecordOut != null ){
							outputToFile( final_processRecordOutId , FIXTURE_LOGTYPE_FOUND );
						}
						break;
					}
					targetLine = br.readLine();
				}
				br.close();
				filereader.close();
				
				// Reached on every run, match or not, so each run without a match appends one
				// observing record.
				if( final_processRecordOut != null ){
					outputToFile( final_processRecordOutId , FIXTURE_LOGTYPE_OBSERVE );
				}
			} catch (Exception e) {
				log( "type:" + FIXTURE_LOGTYPE_OBSERVE + "," + "observe_Error:" + e );
			}
		}

		private void log(String message) {
			if( final_debugFlag){
				System.out.println(message);
			}
		}

		// Opens the record file in append mode on each call, creating it if absent; a failure such
		// as a missing parent directory is logged, not thrown. Each call writes one line such as
		// "type:found,logId:job1,writerIs:...,launchedProcessIs:unknown".
		private void outputToFile(String logId, String logType) {
			try {
				File file = new File(final_processRecordOut);
				FileWriter fileWriter = new FileWriter(file, true);
				BufferedWriter bw = new BufferedWriter(fileWriter);
				PrintWriter pw = new PrintWriter(bw);
				
				// The runtime MXBean name identifies this JVM in the record, while
				// launchedProcessIs is always the fixed text unknown.
				String thisProcssInfo = ManagementFactory.getRuntimeMXBean().getName();
				String launchedProcessID = "unknown";
				pw.println( "type:" + logType + "," +"logId:" + logId + "," +"writerIs:" + thisProcssInfo + "," + "launchedProcessIs:" + launchedProcessID  );
				
				pw.close();
				bw.close();
				fileWriter.close();
				
				log( "type:" + logType + "," +"logId:" + logId + "," + "logOutTo:" + final_processRecordOut +  "type:" + logType + "," +"logId:" + logId + "," +"writerIs:" + thisProcssInfo + "," + "launchedProcessIs:" + launchedProcessID  );
			} catch (Exception e) {
				log( "type:" + logType + "," +"logId:" + logId + "," +"outputToFile_Error:" + e  );
			}
		}
	}, 0, final_observe_interval);
}

}
