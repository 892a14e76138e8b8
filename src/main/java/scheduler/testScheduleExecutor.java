/*
 * Demonstrates FixedExecutionRunnable: a task that prints the current time is scheduled every 30
 * seconds on a two-thread pool between a parsed start time and stop time.
 */
package scheduler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class testScheduleExecutor {

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        
        ScheduledExecutorService scheduler1 = Executors.newScheduledThreadPool(2);
        final Runnable task = new Runnable()
  {
    @Override
    public void run()
    {

      System.out.println("Run task at " + new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date()));
    }
  };
        try {
            // Both times use the dd/MM/yyyy HH:mm pattern. A string that does not match throws
            // ParseException, which is printed, and nothing is scheduled.
            Date stop = new SimpleDateFormat("dd/MM/yyyy HH:mm").parse("04/09/2014 13:50");
            Date start = new SimpleDateFormat("dd/MM/yyyy HH:mm").parse("04/09/2014 13:20");
            FixedExecutionRunnable fixedRunnable = new FixedExecutionRunnable(task, stop);
            fixedRunnable.runAtAFixedPeriod(scheduler1, start , 30);
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
    }
    
}
