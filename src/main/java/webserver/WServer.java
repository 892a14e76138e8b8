package webserver;

import com.sun.net.httpserver.HttpServer;

import finals.Finals;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import sqlite.MySQLiteHelper;

public class WServer implements Runnable {
    
    public static final int webServerListenerPort = Finals.webServerListenerPort;
    public static final String webServerListenerHost = "127.0.0.1";
    public static final String webServerPathAPI = "/api";
    
    InetSocketAddress addr;
    HttpServer server;
    
    MySQLiteHelper db;

    public WServer(MySQLiteHelper db) {
        this.db = db;
        try {
            // Binds only to the loopback address, so only this machine can connect. If the lookup
            // fails, the error is logged and addr stays null.
            addr = new InetSocketAddress(InetAddress.getByName(webServerListenerHost), webServerListenerPort);
        } catch (UnknownHostException ex) {
            Logger.getLogger(WServer.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    
    /**
     * server is null when run() was not called or could not bind the port; then there is nothing
     * to stop. stop(0) closes at once without waiting for open exchanges.
     */
    public void doStop(){
        // The cast holds because run() installs a cached thread pool as the executor. Shutting the
        // pool down lets its idle threads end.
        if (server != null) {
            server.stop(0);
            ((ExecutorService) server.getExecutor()).shutdown();
        }
        // Logged even when server was null and nothing was stopped.
        Logger.getLogger(WServer.class.getName()).log(Level.INFO, "Web Server stoped");
    }
    
    @Override
    public void run() {
        // run WebServer
        try {
            // A backlog of 0 lets the system pick its default queue length. If this throws, for
            // example because the port is already in use, server stays null.
            server = HttpServer.create(addr, 0);
            
            // create paths
            server.createContext("/", new RedirectHandler(webServerPathAPI));
            // Contexts match by longest path prefix, so /api and its subpaths reach this handler,
            // and everything else reaches the redirect.
            server.createContext(webServerPathAPI, new WebServerHandler(db));
            
            // thread pool
            server.setExecutor(Executors.newCachedThreadPool());
            
            // start server
            server.start();
            
            // run() returns once the server starts. Requests are then served on the pool threads,
            // not on the thread that called run().
            Logger.getLogger(WServer.class.getName()).log(Level.INFO, "Web Server starting on port: " + webServerListenerPort);
            
            
        } catch (IOException e) {
            Logger.getLogger(WServer.class.getName()).log(Level.SEVERE, null, e);
        }
        
    }
    
}
