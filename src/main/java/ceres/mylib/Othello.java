/*
 * Models an Othello board as a flat byte array of size*size cells in row-major order, with cell
 * (x, y) at index size*y + x. setPiece keeps blackCount, whiteCount and blankCount in step with
 * the board, and setStatus and passExec decide the result from those counts. A move runs in two
 * calls: putCheck fills swapPos with the cells to flip for the side in turn, then execPut places
 * the piece, flips them, hands the turn over and updates status. autoPass uses checkPass and
 * passExec when the side to move has no legal move. saveToFile and createFromFile store the size,
 * the turn and the cells as raw bytes.
 */
package ceres.mylib;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class Othello {
    public static final byte MAX_SIZE   = 10;
    /**
     * labelX and labelY hold ten entries each, so pos2str covers boards up to MAX_SIZE.
     */
    public byte size;
    public static final byte BLANK      = 0;
    public static final byte BLACK      = 1;
    public static final byte WHITE      = 2;
    /**
     * A BLOCK cell stops a flip scan the same way a blank does, and no counter includes it.
     */
    public static final byte BLOCK      = 3;
    public static final byte TURN_BLACK = BLACK;
    public static final byte TURN_WHITE = WHITE;
    public static final byte STAT_OTHERS = 0;
    public static final byte STAT_BLACKWIN = 1;
    public static final byte STAT_WHITEWIN = 2;
    public static final byte STAT_DRAW     = 3;
    public byte[] board;
    public byte turn;
    public byte status = STAT_OTHERS;
    public boolean pass=false;
    /**
     * These counters are only correct after clear or setCount has set them; setPiece then adjusts
     * them on each change.
     */
    public byte blackCount;
    public byte whiteCount;
    public byte blankCount;
    static String[] labelX ={"A","B","C","D","E","F","G","H","I","J"};
    static String[] labelY ={"1","2","3","4","5","6","7","8","9","10"};

    public Othello(int bsize) {
        size = (byte)bsize;
        board=new byte[size*size];
        pass=false;
    }
    /**
     * Takes one from the counter of the old cell value and adds one to the counter of the new
     * value. For example, turning a BLACK cell WHITE gives blackCount-1 and whiteCount+1, and
     * blankCount stays the same; BLOCK changes no counter.
     */
    public void setPiece(int pos, byte turn) {
        switch (board[pos]) {
            case BLANK:
                blankCount--;
                break;
            case BLACK:
                blackCount--;
                break;
            case WHITE:
                whiteCount--;
                break;
        }
        switch (turn) {
            case BLANK:
                blankCount++;
                break;
            case BLACK:
                blackCount++;
                break;
            case WHITE:
                whiteCount++;
                break;
        }
        board[pos] = turn;
    }
    /**
     * On a full board the higher count wins and equal counts draw. Otherwise a side with no pieces
     * loses if the other side has any; for example 0 black, 5 white with blanks left gives
     * STAT_WHITEWIN.
     */
    public byte setStatus(){
        if(blankCount==0) {
            if(blackCount==whiteCount)
                status=STAT_DRAW;
            if(blackCount>whiteCount)
                status=STAT_BLACKWIN;
            if(blackCount<whiteCount)
                status=STAT_WHITEWIN;
        }else{
            if(blackCount==0 && whiteCount>0){
                status=STAT_WHITEWIN;
            }else if(whiteCount==0 && blackCount>0){
                status=STAT_BLACKWIN;
            }else{
                status=STAT_OTHERS;
            }
        }
        return status;
    }

    public void setPiece(int x, int y, byte turn){
        setPiece(size*y+x,turn);
    }

    public void clear(){
        blackCount=0;
        whiteCount=0;
        // The cast to byte holds because 10*10 = 100 fits below the byte limit of 127.
        blankCount=(byte)(size*size);
        for(int i=0;i<size*size;i++)
            board[i]=BLANK;
        pass=false;
        turn=TURN_BLACK;
    }

    public void initStd(){
        clear();
        // The four start pieces go around the centre; for size 8, x = 3, so WHITE goes on (3,3)
        // and (4,4) and BLACK on (4,3) and (3,4), with BLACK to move because clear sets it.
        int x=size/2-1;
        setPiece(x,x,WHITE);
        setPiece(x+1,x+1,WHITE);
        setPiece(x+1,x,BLACK);
        setPiece(x,x+1,BLACK);
    }
    /**
     * Rebuilds all three counters from the board; createFromFile needs it because the file stores
     * no counts.
     */
    public void setCount(){
        blackCount=0;
        whiteCount=0;
        blankCount=0;
        for(int i=0;i<size*size;i++) {
            switch (board[i]) {

                case BLANK:
                    blankCount++;
                    break;
                case BLACK:
                    blackCount++;
                    break;
                case WHITE:
                    whiteCount++;
                    break;
            }
        }
    }
    /**
     * Writes one byte for size, one for turn, then size*size cell bytes, into file+".tmp", and
     * only then renames it over the target. An IOException while writing therefore leaves the
     * previous file in place. status and pass are not stored.
     */
    public boolean saveToFile(String file){
        boolean ret;
        try {
            try (FileOutputStream fo=new FileOutputStream(file+".tmp")) {
                fo.write(size);
                fo.write(turn);
                for(int c=0;c<size*size;c++) {
                    fo.write(board[c]);
                }
            }
            File f=new File(file+".tmp");
            f.renameTo(new File(file));
            ret = true;
        } catch (IOException e) {
            Log.w("saveData", e.toString());
            ret=false;
        }
        return ret;
    }
    /**
     * Returns null if the file does not exist or reading throws an IOException. The loaded game
     * has default status STAT_OTHERS and pass false, and setCount restores the counters.
     */
    public static Othello createFromFile(String file){
        Othello b;
        File chkFile =new File(file);
        if(!chkFile.exists()){
            b=null;
        }else {
            try {
                FileInputStream fi = new FileInputStream(file);
                int s=fi.read();
                b=new Othello(s);
                b.turn=(byte)fi.read();
                for (int c = 0; c < s*s; c++) {
                    b.board[c] = (byte) fi.read();
                }
                fi.close();
                b.setCount();
            } catch (IOException e) {
                Log.w("loadData", e.toString());
                b=null;
            }
        }
        return b;
    }
    /**
     * Walks from pos by step in the flat array and tracks x and y alongside, because the flat
     * index alone would wrap onto the next row at an edge. It writes each opponent cell into
     * swapPos starting at index n, and counts them only if the run ends on a piece of the side in
     * turn. If the run reaches an edge, a blank or a block, it returns 0; the entries it wrote
     * stay past n and the next direction overwrites them, since n does not advance.
     */
    int putCheckSub(int pos, int bx,int by, int step, int direX,int direY, int[] swapPos, int n) {
        int m=0;
        int x,y,ofs;
        ofs=pos;
        x=bx;
        y=by;
        while(true) {
            ofs+=step;
            x+=direX;
            y+=direY;
            if(x<0 || x>=size)
                return 0;
            if(y<0 || y>=size)
                return 0;
            if(board[ofs]==BLANK || board[ofs]==BLOCK)
                return 0;
            if(board[ofs]==turn){
                break;
            }else{
                swapPos[n+m]=ofs;
                m++;
            }
        }
        return m;
    }
    /**
     * Returns the total number of cells to flip in all eight directions, with their indexes packed
     * at the front of swapPos. It returns 0 for an occupied cell or a move that flips nothing. For
     * example, with size 8, pos 19 gives mx = 3 and my = 2.
     */
    public int putCheck(int pos,int[] swapPos){
        int mx,my;
        int m=0;
        mx=pos%size;
        my=pos/size;
        if(board[pos]!=BLANK)
            return 0;
        // →
        m+=putCheckSub(pos, mx, my, 1, 1, 0, swapPos, m);
        // ←
        m+=putCheckSub(pos, mx,my, -1, -1, 0, swapPos, m);
        // ↗
        m+=putCheckSub(pos,mx,my, size+1, 1, 1, swapPos, m);
        // ↖
        m+=putCheckSub(pos,mx,my, size-1, -1, 1, swapPos, m);
        // ↑
        m+=putCheckSub(pos,mx,my, size, 0, 1, swapPos, m);
        // ↓
        m+=putCheckSub(pos,mx,my,-size,0,-1,swapPos,m);
        // ↙
        m+=putCheckSub(pos,mx,my,-size-1,-1,-1,swapPos,m);
        // ↘
        m+=putCheckSub(pos,mx,my,-size+1,1,-1,swapPos,m);
        return m;
    }
    /**
     * swapPos and nTurn must come from putCheck for the same pos and the same turn. Clearing pass
     * means a later pass counts as a single pass again.
     */
    public void execPut(int pos, int[] swapPos, int nTurn) {
        setPiece(pos, turn);
        for (int i = 0; i < nTurn; i++) {
            setPiece(swapPos[i], turn);
        }
        pass=false;
        nextTurn();
        setStatus();
    }
    /**
     * Passes if the side to move has no legal move. If the other side has none either, a second
     * pass is made, and because pass is already set it ends the game by counts.
     */
    public void autoPass(){
        if(checkPass()) {
            passExec();
            if (checkPass()) {
                passExec();
            }
        }
    }
    public boolean checkPass(){
        // putCheck runs for every cell with this scratch array, and each call overwrites its
        // front.
        int[] swapPos=new int[size*4];
        for(int i=0;i<size*size;i++){
            if(putCheck(i,swapPos)>0){
                return false;
            }
        }
        return true;
    }

    public void passExec(){
        // A move clears pass, so only a pass right after the other side's pass ends the game.
        if(pass){
            if(blackCount==whiteCount)
                status=STAT_DRAW;
            if(blackCount>whiteCount)
                status=STAT_BLACKWIN;
            if(blackCount<whiteCount)
                status=STAT_WHITEWIN;
        }else{
            pass=true;
        }
        nextTurn();
    }
    public void nextTurn() {
        // BLACK->WHITE
        // WHITE->BLACK
        turn=(byte)(3-turn);
    }
    @Override
    public Othello clone(){
        // The new object gets its own board array filled cell by cell, so moves tried on the copy
        // leave this board unchanged.
        Othello x=new Othello(size);
        for(int i=0;i<size*size;i++)
            x.board[i]=board[i];
        x.blackCount=blackCount;
        x.whiteCount=whiteCount;
        x.blankCount=blankCount;
        x.status=status;
        x.turn=turn;
        x.pass=pass;
        return x;
    }
    public String pos2str(int position){
        // Row label comes first, then column; for example, with size 8, position 19 gives "3D".
        return labelY[position/size]+labelX[position%size];
    }
}
