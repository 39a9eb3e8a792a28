/*
 * JUnit 4 tests drive FileObserver only through its static main, checking help output, argument
 * errors, a single command run on a match, and the record-file lines. main returns right after
 * scheduling its timer, so tests that need results poll files with waitFor. Tests that capture
 * output swap System.out, and tearDown restores it. The first six tests use paths relative to the
 * working directory and pass as long as main finds the file and schedules without throwing; their
 * timers are left running.
 */
package com.solririx;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileObserverTests {

	FileObserver fileObs;
	
	@Rule public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Saved when each test instance is created, before any test redirects output, so tearDown can
	 * put the real stream back.
	 */
	PrintStream systemOut = System.out;
	ByteArrayOutputStream printed = new ByteArrayOutputStream();
	
	@Before public void setUp() {
		fileObs = new FileObserver();
	}
	
	@After public void tearDown() {
		fileObs = null;
		System.setOut( systemOut );
	}

	/**
	 * Passes only if sample/sample.txt exists under the working directory; no result is checked.
	 */
	@Test public void testImput() throws Exception {
		String[] args = new String[]{ "-observe", "sample/sample.txt", "-find", "http://", "-interval", "1000", "-planCommand", "open,FOUNDLINE,-a,Google Chrome", "-d" };
		FileObserver.main( args );
	}
	
	@Test public void testImputWithAnotherPlaceTarget_downStairs() throws Exception {
		String[] args = new String[]{ "-observe", "sample/downstairs/downstairs_sample.txt", "-find", "http://", "-interval", "1000", "-planCommand", "open,FOUNDLINE,-a,Google Chrome", "-d" };
		FileObserver.main( args );
	}
	
	@Test public void testImputWithAnotherPlaceTarget_upStairs() throws Exception {
		String[] args = new String[]{ "-observe", "../upstairs_sample.txt", "-find", "http://", "-interval", "1000", "-planCommand", "open,FOUNDLINE,-a,Google Chrome", "-d" };
		FileObserver.main( args );
	}

	@Test public void testImputWithAnotherPlaceTarget_upStairsAndDownstairs() throws Exception {
 		String[] args = new String[]{ "-observe", "../FileObserver/sample/sample.txt", "-find", "http://", "-interval", "1000", "-planCommand", "open,FOUNDLINE,-a,Google Chrome", "-d" };
		FileObserver.main( args );
	}
	
	/**
	 * Records go to out.txt in the working directory, but their contents are not checked.
	 */
	@Test public void testOutput() throws Exception {
		String[] args = new String[]{ "-observe", "sample/sample.txt", "-find", "http://", "-interval", "1000", "-planCommand", "open,FOUNDLINE,-a,Google Chrome", "-processRecordOut", "out.txt", "-processRecordOutId", "testOutput", "-d" };
		FileObserver.main( args );
	}
	
	@Test public void testOutputWithRecordOutIDCheck() throws Exception {
		String[] args = new String[]{ "-observe", "sample/sample.txt", "-find", "http://", "-interval", "1000", "-planCommand", "open,FOUNDLINE,-a,Google Chrome", "-processRecordOut", "out.txt", "-processRecordOutId", "testOutputWithRecordOutIDCheck", "-d" };
		FileObserver.main( args );
	}
	
	@Test public void testHelp() throws Exception {
		System.setOut( new PrintStream( printed, true ) );
		FileObserver.main( new String[]{ "-h" } );
		// println ends lines with the platform separator, so these "\n" checks assume a Unix-like
		// system. The leading "\n" checks that each flag starts its own usage line.
		assertTrue( printed.toString().contains( "USAGE: FileObserver -observe O -find F [option...]\n" ) );
		assertTrue( printed.toString().contains( "\n-planCommand\t" ) );
		assertTrue( printed.toString().contains( "\n-processRecordOutId\t" ) );
	}
	
	@Test public void testFoundLineRunsPlanCommandOnce() throws Exception {
		// The space in the file name exercises path resolution through File.toURI.
		File observed = folder.newFile( "my notes.txt" );
		File found = new File( folder.getRoot(), "found.txt" );
		Files.write( observed.toPath(), "no link yet\n".getBytes() );
		System.setOut( new PrintStream( printed, true ) );
		// Threads alive before main runs, used at the end to show that the timer thread has
		// stopped.
		Set<Thread> threads = Thread.getAllStackTraces().keySet();
		// sh -c runs the script with the next argument as $0, so the substituted FOUNDLINE element
		// is appended verbatim as one line to found.txt.
		String[] args = new String[]{ "-observe", observed.getPath(), "-find", "http://", "-interval", "50", "-planCommand", "sh,-c,echo \"$0\" >> " + found.getPath() + ",FOUNDLINE", "-d" };
		FileObserver.main( args );
		// Several 50 ms runs pass over a file with no match, so no command may have run yet.
		Thread.sleep( 200 );
		assertFalse( found.exists() );
		// Two matching lines are appended, and the first differs in case from the search text.
		Files.write( observed.toPath(), "see HTTP://example.com/a here\nlater http://example.com/b\n".getBytes(), StandardOpenOption.APPEND );
		waitFor( found, "\n" );
		// Extra runs get time to happen; the file must still hold only the first match, which
		// shows the command ran once.
		Thread.sleep( 300 );
		assertEquals( "see HTTP://example.com/a here\n", waitFor( found, "\n" ) );
		assertTrue( printed.toString().contains( "will run as:sh -c echo" ) );
		// Any new non-daemon thread still alive would mean the Timer was not cancelled.
		for( Thread thread : Thread.getAllStackTraces().keySet() ){
			assertTrue( "still running: " + thread, threads.contains( thread ) || thread.isDaemon() );
		}
	}
	
	@Test public void testRecordOut() throws Exception {
		File observed = folder.newFile( "notes.txt" );
		File record = new File( folder.getRoot(), "record.txt" );
		Files.write( observed.toPath(), "see http://example.com/a here\n".getBytes() );
		// Without -d nothing is printed, and "true" is a one-element command that does nothing.
		String[] args = new String[]{ "-observe", observed.getPath(), "-find", "http://", "-interval", "50", "-planCommand", "true", "-processRecordOut", record.getPath(), "-processRecordOutId", "job1" };
		FileObserver.main( args );
		String records = waitFor( record, "type:observing" );
		// The match happens on the first run, so the found record comes before the observing
		// record written at the end of that same run.
		assertTrue( records.startsWith( "type:found,logId:job1," ) );
		assertTrue( records.contains( "\ntype:observing,logId:job1," ) );
	}
	
	@Test public void testInputErrors() throws Exception {
		String observed = folder.newFile( "notes.txt" ).getPath();
		assertTrue( errorOf( "-find", "http://", "-planCommand", "true" ).startsWith( "no -observe found." ) );
		assertTrue( errorOf( "-observe", observed, "-planCommand", "true" ).startsWith( "no -find found." ) );
		assertTrue( errorOf( "-observe", observed, "-find", "http://" ).startsWith( "no -planCommand found." ) );
		assertTrue( errorOf( "-observe", observed + ".missing", "-find", "http://", "-planCommand", "true" ).contains( "could not found" ) );
	}
	
	/**
	 * Returns the message of the exception main throws, and fails the test if none is thrown.
	 */
	String errorOf( String... args ) {
		return assertThrows( Exception.class, () -> FileObserver.main( args ) ).getMessage();
	}
	
	/**
	 * Polls up to 100 times at 50 ms, about 5 seconds, until the file exists and contains the
	 * text, then returns its contents either way. If the file never appears, the final read throws
	 * NoSuchFileException.
	 */
	String waitFor( File file, String text ) throws Exception {
		for( int i = 0; i < 100 && !( file.exists() && new String( Files.readAllBytes( file.toPath() ) ).contains( text ) ); i++ ){
			Thread.sleep( 50 );
		}
		return new String( Files.readAllBytes( file.toPath() ) );
	}
}
