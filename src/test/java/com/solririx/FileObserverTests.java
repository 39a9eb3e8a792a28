package com.solririx;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class FileObserverTests {

	FileObserver fileObs;
	
	@Before public void setUp() {
		fileObs = new FileObserver();
	}
	
	@After public void tearDown() {
		fileObs = null;
	}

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
	
	@Test public void testOutput() throws Exception {
		String[] args = new String[]{ "-observe", "sample/sample.txt", "-find", "http://", "-interval", "1000", "-planCommand", "open,FOUNDLINE,-a,Google Chrome", "-processRecordOut", "out.txt", "-processRecordOutId", "testOutput", "-d" };
		FileObserver.main( args );
	}
	
	@Test public void testOutputWithRecordOutIDCheck() throws Exception {
		String[] args = new String[]{ "-observe", "sample/sample.txt", "-find", "http://", "-interval", "1000", "-planCommand", "open,FOUNDLINE,-a,Google Chrome", "-processRecordOut", "out.txt", "-processRecordOutId", "testOutputWithRecordOutIDCheck", "-d" };
		FileObserver.main( args );
	}
}
