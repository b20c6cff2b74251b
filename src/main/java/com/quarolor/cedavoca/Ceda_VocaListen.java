package com.quarolor.cedavoca;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.quarolor.cedavoca.classes.TestVocaWord;
import com.quarolor.cedavoca.commons.CIPath;
import com.quarolor.cedavoca.commons.Constant;
import com.quarolor.cedavoca.commons.StorageLib;
import com.quarolor.cedavoca.http.LessonSet;
import com.lordania.arcmexer.ArchiveEntry;
import com.lordania.arcmexer.ArchiveReader;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

public class Ceda_VocaListen extends AppCompatActivity {

	private static final int MODE_LISTEN = 1;
	private static final int MODE_RECORD = 2;

	private ImageView mivExit;
	private ImageView mivNext;
	private ImageView mivBack;
	private int FUserID;


	private StorageLib fStorageLib;
	private LessonSet FLesson;
	private ArrayList<TestVocaWord> FTestVocaWord;
	private AutofitTextView mtvEnglish;
	private TextView mtvKorean;
	private AutofitTextView mtvMeaning;
	private TextView mtvCurrent;
	private CIPath FCIPath;
	private String FFileName;
	private MediaPlayer FMediaPlayer_a, FMediaPlayer_b;
	private int FCategoryID, FSetMasterID;
	private boolean FIsRecording;
	private ImageView bivBack;
	private ImageView bivBookList;
	private AutofitTextView mtvAcad;
	private VocaApplication FVocaApp;

	private AutofitTextView mtvStudentName;

	Handler handler = new Handler(); 
	/**
	 * counter is the index of the word on screen; wasPaused becomes 1 after the first pause so
	 * onResume replays that word.
	 */
	int counter = 0, wasPaused = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_ceda_voca_listen);
		
		wasPaused = 0;
		
		/* instantiate custom lib */
		fStorageLib = new StorageLib(this);
		
		/* instantiate VocaApplication */
		FVocaApp = (VocaApplication) getApplication();
		
		/* Instantiate components */
		mtvEnglish = findViewById(R.id.tvListenEnglish);
		mtvKorean = findViewById(R.id.tvListenKorean);
		mtvMeaning = findViewById(R.id.tvListenMeaning);
		mtvCurrent = findViewById(R.id.tvCurrent);
		mtvAcad = findViewById(R.id.tvCenterName);
		mtvStudentName = findViewById(R.id.tvStudentName);
		bivBookList = findViewById(R.id.imgBooklist);
		mivNext = findViewById(R.id.ivLNext);
		mivBack = findViewById(R.id.ivLBack);
		bivBookList.setOnClickListener(new View.OnClickListener(){
    		@Override
    		public void onClick (View v) {
    			FVocaApp.home();
    		}
    	});
		
		mtvAcad.setText(Constant.getCenterName());
		mtvStudentName.setText(Constant.getStudentrName());
		
		bivBack = findViewById(R.id.imgBack);
		mivExit = findViewById(R.id.ivOut);
		
		bivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View v) {
				onBackPressed();
			}
		});
		/* Instantiate mediaPlayer */
		FMediaPlayer_a = new MediaPlayer();
		FMediaPlayer_b = new MediaPlayer();
		/* collecting data passed by the calling activity */
		Intent intent = getIntent();
		// The ids default to 0 when absent, but getExtras() itself must not be null here.
		FUserID = intent.getExtras().getInt("user_id");
		FCategoryID = intent.getExtras().getInt("category_id");
		FSetMasterID = intent.getExtras().getInt("setMaster_id");
		FCIPath = new CIPath(this);
		FIsRecording = false;
		FFileName = String.format("%s/%s", fStorageLib.get_audio_path(), "audioRecordTest.mp3");
		
		/* start LessonSet Task */
    	new gatherLessonSet().execute();
		
    	mivExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Constant.ShowExitDialog(Ceda_VocaListen.this);
			}
		});
    	
    	mivNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While a clip plays, Next does not advance at once. It swaps the completion
				// listener, so counter moves only when the current clip ends.
				if (!FMediaPlayer_a.isPlaying()) {
					counter++;
					DisplayData();
					return;
				}
				FMediaPlayer_a.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						mp.stop();
						counter++;
						DisplayData();
					}
				});
			}
		});
    	
    	mivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The guard keeps counter from going below 0. With no clip playing, Back moves at once.
				if (counter > 0) {
					if (!FMediaPlayer_a.isPlaying()) {
						counter--;
						DisplayData();
						return;
					}
					FMediaPlayer_a.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						public void onCompletion(MediaPlayer mp) {
							mp.stop();
							counter--;
							DisplayData();
						}
					});
				}
			}
		});
    	
	}

	/**
	 * Async Task that loads the lesson set
	 *
	 */
	private class gatherLessonSet extends AsyncTask<Integer, Integer, Void> {
		private Exception er;
		Handler handler = new Handler(); 
		@Override
		protected void onPreExecute(){
		    super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Integer... args) {
		    try {
				/* fetch the lesson set and its word list */
				FLesson = FVocaApp.getLessonSet(Integer.toString(FCategoryID), Integer.toString(FUserID), Integer.toString(FSetMasterID));
				FTestVocaWord = new ArrayList<TestVocaWord>();
				FTestVocaWord = FLesson.getTestVocaWordsList();
		    }catch(Exception e){
		        er = e;
		    }
		    return null;
		}

		@Override
		protected void onPostExecute(Void e){
		    super.onPostExecute(e);
		    if(er == null){
		    	// An empty word list is handled like a connection failure: a toast, then the
		    	// screen closes after 1500 ms.
		    	if(!FTestVocaWord.isEmpty()) {
		    		DisplayData();
		    	} else {
		    		Toast.makeText(FVocaApp, 
		    				R.string.cant_connect_to_server, 
		    				Toast.LENGTH_LONG).show();	
		    		
		    		handler.postDelayed(new Runnable() {
		    		     @Override
		    		     public void run() {
		    		          finish();
		    		     }
		    		 }, 1500);
		    	}
		    }else{
		        try {
					// The rethrow only leads into the catch below, so every exception type gets
					// the same message.
					throw er;
				} catch (Exception e1) {
					Toast.makeText(FVocaApp, 
							R.string.cant_connect_to_server, 
							Toast.LENGTH_LONG).show();	
					handler.postDelayed(new Runnable() {
		    		     @Override
		    		     public void run() {
		    		          finish();
		    		     }
		    		 }, 1500);
				}
		    }
		}
	  }
	
	
	private void DisplayData() {
		// When counter equals the list size, every word has been shown. counter is reset, the
		// finish toast shows and the screen closes after 1000 ms.
		if(counter != FTestVocaWord.size()) {
			playMP3(FTestVocaWord.get(counter).getAudio());
			mtvEnglish.setText(FTestVocaWord.get(counter).geteWord());
			mtvKorean.setText(FTestVocaWord.get(counter).getkWord());
			mtvMeaning.setText(FTestVocaWord.get(counter).getMeaning());
			mtvMeaning.setMovementMethod(new ScrollingMovementMethod());
			// The display is 1-based, so counter 0 of 10 words shows "1/10".
			mtvCurrent.setText(String.format("%d/%d", counter+1, FTestVocaWord.size()));
		} else {
			counter = 0;
			Toast.makeText(FVocaApp, 
					R.string.test_finish, 
					Toast.LENGTH_SHORT).show();	
			handler.postDelayed(new Runnable() {
	    		     @Override
	    		     public void run() {
	    		          finish();
	    		     }
	    		 }, 1000);
		}
	}

	/**
	 * This method will play the sound file
	 * @param filePath
	 */
	private void playMP3(String filePath) {
		// Nothing plays while FIsRecording is true.
		if(!FIsRecording) {
    		prepareAudioResources(filePath);			
		}
	}
	
	/**
	 * Prepares and plays the audio for the given word
	 * @param english
	 */
	private void prepareAudioResources(String english) {
    	
		/* Get the correct path to the audio file  */
		english = english.toLowerCase();
		
    	// A word equal to this literal plays nothing.
    	if(!english.equals("xpornx")) {
    		
    		/* checks for corrupted file */
    		if (checkIfCorruptedFile(english))
                return;
    		
    		FileDescriptor fd = null;
    		FileInputStream tempStream = null;
    		
    		try {
        		/* build the path to the file and the 
        		directory */
        		String folderPath = fStorageLib.get_audio_path() + english.toUpperCase().charAt(0);
        			
        		/* retrieve all alphabets to form the filename */
        		File thisFile = new File( folderPath + "/" + english + ".zip");
        		File directory = new File( folderPath );
        			
        		/* search the directory if file contains lowe or upper case */
        		if( !thisFile.exists() && !new File( folderPath + "/" + english.toLowerCase() + ".zip" ).exists()
        				 && !new File( folderPath + "/" + english.toUpperCase() + ".zip" ).exists() ) {
        			return;
            	}
        				
                /* extract the file and play */
                InputStream audioStream = getAudioStream(new File(determineFile(directory, 
                   		english + ".zip")), english);
            		        			
                if(audioStream != null) {
                		
                	/* write file to the storage */
                	StreamToTemp(audioStream);
                		
                	/* set the file descriptor to audio file */
                	tempStream = new FileInputStream( new File(getCacheDir() + "/temp.mp3") );
                	fd = tempStream.getFD();
                		
                }
               		
                /* check if the current main mediaPlayer exist and the clip was extracted */
                if (FMediaPlayer_a != null && fd != null) {
                	// reset() has to come before setDataSource, because onPause leaves the player
                	// stopped and a stopped player does not take a new source.
                	FMediaPlayer_a.reset();

                	/* prepares the audio */
            		FMediaPlayer_a.setDataSource(fd);
            		tempStream.close();
            		FMediaPlayer_a.prepare();

            		/* play audio */
            		FMediaPlayer_a.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            			@Override
            			public void onPrepared(MediaPlayer player) {
            				player.start();
            			}
            		});

            		// This listener calls DisplayData with the same counter, so a word repeats
            		// until Next or Back replaces the listener.
            		FMediaPlayer_a.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            			@Override
            			public void onCompletion (MediaPlayer mp) {
            				mp.stop();
            				DisplayData();
            			}
            		});
                }
            		
            } catch (IOException e) {}
            
    	}
    }
	
	/**
	 * Returns true when none of the exact, lower-case or upper-case names exists, or when the file
	 * found is empty. The length is cast to int, so lengths from 2^31 to 2^32-1 bytes wrap
	 * negative and also count as corrupted.
	 */
	public boolean checkIfCorruptedFile(String english) {
		/* build the path to the file and the 
		directory */
		String folderPath = fStorageLib.get_audio_path() + english.toUpperCase().charAt(0);
			
		/* retrieve all alphabets to form the filename */
		File thisFile = new File( folderPath + "/" + english + ".zip");
			
		/* search the directory if file contains lowe or upper case */
		if ( !thisFile.exists() ) {
			thisFile = new File( folderPath + "/" + english.toLowerCase() + ".zip" );
			
			if ( !thisFile.exists() ) {
				thisFile = new File( folderPath + "/" + english.toUpperCase() + ".zip" );
				
				if ( thisFile.exists() ) {
					return ( (int) thisFile.length() ) <= 0  ;
				}
				return true;
			} else
				/* a zero-length file counts as corrupted */
				return ( (int) thisFile.length() ) <= 0  ;
		/* a zero-length file counts as corrupted */
		} else
				return ( (int) thisFile.length() ) <= 0 ;
	}
	
    /**
	 * Determines if a filename is upper or lowercase
	 * @param dir The directory where to search the file
	 * @param fileName the file name to look for
	 * @return string file path
	 */
	private String determineFile(File dir, String fileName) {
		
		// Matching ignores case and the first hit wins. With no directory or no hit, the name
		// comes back as passed in.
		if (dir.isDirectory() )
		{
			File[] children = dir.listFiles();
			
		    for (File child : children) {
		        
		    	if ( child.getName().toLowerCase().equals( fileName.toLowerCase() ) ) {
		        	fileName = child.getName(); // the correct file name the file is
		        	break;
		        }
		    	
		    }
		}
	    return dir + "/" + fileName; // gives the directory plus the filename
	}
    
    /**
	 * Writes the file.mp3 to the cache memory with the name temp starting from 
	 * zeropoint
	 * @param stream The InputStream from the zipfile
	 */
	private void StreamToTemp(InputStream stream) {
		
		try (stream) {
			// All clips share this single cache file. It is deleted and rewritten for each word,
			// so only one clip can be prepared at a time.
			File tempFile = new File(getCacheDir(), "temp.mp3");
			
			/* delete the file if exists and then create a new one temporarily */
			if(tempFile.exists()) tempFile.delete();
			
			tempFile.createNewFile();
			
            /* Open a new OutputStream to copy the content; it and stream close however the copy ends */
			try (OutputStream output = new FileOutputStream(tempFile)) {
			 
				int length = 0;
			
				byte[] buf = new byte[1024];
			
				// Copies in 1 KB chunks until read returns 0 or -1; an IOException leaves whatever was
				// written so far.
				while((length = stream.read(buf)) > 0) 
					output.write(buf,0,length); /* copy to new temp file */
			}
			
		} catch(IOException io){}
		
	}
    
    /**
	 * This function will extract a file from a encrypted zip file
	 * @param data the zip file
	 * @param audioName the entry name without its .mp3 extension
	 * @return InputStream
	 */
	private InputStream getAudioStream(File data, String audioName)  {
		ArchiveReader arc;
		ArchiveEntry ae;
		InputStream is = null;
		String password = "irender~!@#$%"; // constant password
		
		// Returns null for a missing or unreadable archive, for no matching entry, or for any
		// exception while reading.
		if (!data.exists() || !data.canRead())
			return null;
	
		try {
			
			arc = ArchiveReader.getReader(data); // Get Archive Reader
			
			try {
		
			   	// Entry names are compared with <audioName>.mp3 ignoring case, and the first match
			   	// is opened with the password.
			   	while ((ae = arc.nextEntry()) != null) {
			   		String FileName = (audioName + ".mp3").toLowerCase();
		       		if(ae.getFilename().toLowerCase().equals(FileName)) // audio entry name query
		       		{
		       			ae.setPassword(password); // setting password
		       			is = ae.getInputStream();
		       			break;
		       		}
		       	}
			} finally {
			   	arc.close();
			}
			
		} catch (Exception e) {
			is = null;
		}
	   	
	   	return is;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// wasPaused stays 0 until the first onPause, so the first onResume does not start a second
		// playback alongside the loader; until the loader has run there is no word to show.
		if(wasPaused == 1 && FTestVocaWord != null) DisplayData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		wasPaused = 1;
		// The players are paused and then stopped; prepareAudioResources resets them before reuse.
		pausePlayers();
		stopPlayers();
	}

	@Override
	protected void onDestroy() {
		stopPlayers();
		// After release both fields are null, so nothing may touch the players once onDestroy has
		// run.
		releasePlayers();
		super.onDestroy();
	}
	
	/**
	 * Pause players
	 */
	private void pausePlayers() {
		FMediaPlayer_a.pause();
		FMediaPlayer_b.pause();
	}
	
	/**
	 * Stops players
	 */
	private void stopPlayers() {
		FMediaPlayer_a.stop();
		FMediaPlayer_b.stop();
	}
	
	private void releasePlayers() {
		FMediaPlayer_a.release();
		FMediaPlayer_b.release();
		FMediaPlayer_a = null;
		FMediaPlayer_b = null;
	}
	
	@Override
	public void onBackPressed() {
		/* helps to confirm if to get back to home or not */
		AlertDialog Finisher = new AlertDialog.Builder(this).create(); 
		// This replaces the default Back: Yes closes the screen, and No only dismisses the dialog.
		Finisher.setTitle(""); 
		Finisher.setMessage(getString(R.string.back_menu));
		Finisher.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int which) {
		    	  finish();
		              return; 
		        }
		}); 
		Finisher.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no), new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int which) {
		              return; 
			    }
		}); 

		Finisher.show();
		
	}



}
