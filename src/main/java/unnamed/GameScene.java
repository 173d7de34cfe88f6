/*
 * Runs one sprint race of four runners, one of them picked at random as the player, through four
 * states held in gameState: loading (0), start countdown (1), running (2) and result (3). update()
 * reads keys from the canvas for the pause menu, the start press and arrow hits. render() both
 * draws and advances the race, because the countdown, scrolling, finish detection and ruler all
 * step inside the draw methods once per frame. canvas.resumeState is shared with the canvas: -1
 * means play, 0 to 4 is the highlighted pause item, and while it is not -1 the draw methods freeze
 * their counters. enter() must run first; drawLoading later calls init(), which builds the sprites
 * and moves to state 1.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class GameScene  implements Screen {
  
    public  GameCanvas canvas;
    
    public Sprite sprites[];
    public Sprite loadingSprite;//加载的
    /**
     * Row i gives sprite i its start x and y in init(); each lane lies 6 px right of, and 30 to 36
     * px below, the lane above it.
     */
    public static final int[][] lanePositions = { {79,89 }, {85,119 }, {91,153 },{97,189},};	//赛道起始坐标
    /**
     * Runners and the scroll distance both count as finished at finishX+200, so with 2000 the line
     * is reached at 2200.
     */
    private int finishX=2000; //终点位置
    
    /**
     * Track pixels scrolled per frame: 0 before the start, 10 at a clean start, then kept between
     * 5 and 10 by arrow hits and misses.
     */
    private int speed=0; //速度
    private int playerIndex=0; //定的是哪个玩家
    private int distance=0; //人物跑的距离
    private int overFrame=0; //结束画面动画帧
    private int hitResult=-1;//-1 未按键, 1 提速, 2 减速
    private int tipFrame=0;//倒计时帧计数
    private int startStage=0;//起跑倒计时阶段
    private int crowdX=0;//观众背景滚动位置
    private int runPhase=0;
    
    public Random random = new Random();
    public int arrowDirection = -1;//当前提示箭头方向
    public int xRibbon = 0;//红色移动标尺的位置 
    public int rulerSpeed = 15;//标尺移动速度
    /**
     * Nonzero only from a clean start until scrolling stops; the arrow game in drawRuler and
     * handleArrowKeys runs only while it is nonzero.
     */
    public long time=0;
    /**
     * Counts loading frames; the bar grows 2 px per frame and init() runs at 63.
     */
    private int loadTicks=0;
    private byte gameState = 0;
    private int trackOffset=0;
    private int finishState=-1;//玩家到达终点时已结束的人数
    /**
     * Recounted from zero on every scroll step; a count of 4 ends the race.
     */
    private int finishNum=0;//结束的人数
 
    public GameScene(GameCanvas canvas) {
        this.canvas = canvas;
    }

    /**
     * Must run before render, because drawLoading draws loadingSprite until init() takes over.
     */
    public final void enter() {
        loadingSprite= new Sprite(GameCanvas.getImage("r0"), 55, 75);
        loadingSprite.setAnimation(GameDraw.runFrames);
        loadTicks=0;
        gameState=0;//0是开始的加载 1是开始准备 2是开始跑 3是跑完了
    }
    /**
     * Also serves as the restart, both from the pause menu and after a false start: it resets
     * every race counter, closes the pause menu and sets state 1, so the countdown begins again at
     * startStage 0.
     */
    private void init() {
    	sprites = new Sprite[ 4 ];
      	for ( int i = 0; i < 4; i++ ) {
    			sprites[i] = new Sprite(GameCanvas.getImage("r0"), 55, 75);
    			sprites[i].setAnimation(GameDraw.readyFrames);
    			sprites[i].x = lanePositions[i][0];
    			sprites[i].y = lanePositions[i][1];
    	}
      	// The remainder lies in -3..3, so abs gives a lane from 0 to 3.
      	playerIndex=Math.abs(new Random().nextInt()%4);
      	GameDraw.logInfo("gamezjcc" ,"myrole="+playerIndex);
      	startStage=0;
        tipFrame=0;
        distance=0;
        overFrame=0;
    	finishState=-1;
    	finishNum=0;
    	canvas.resumeState=-1;
    	
    	speed = 0;
        time=0;
        arrowDirection = -1;
        xRibbon = 30;
        hitResult=-1;
        rulerSpeed = 15;
        gameState=1;//0是开始的加载 1是开始准备 2是开始跑
    }
    private boolean isKeyPressed(int keyCode)
    {
    	return canvas.isKeyPressed(keyCode);
    }
 
    public final void update() {
    	
    	// While the pause menu is open, only the menu keys are read and the race keys below are
    	// ignored.
    	if(canvas.resumeState!=-1){
    		if(isKeyPressed(65538)){ //下
				// Moves the highlight with wrap: down from 4 gives 0, and up from 0 gives (-1+5)%5
				// = 4.
				canvas.resumeState=++canvas.resumeState%5;
    		}else if(isKeyPressed(1025)){ //上
				canvas.resumeState=(--canvas.resumeState+5)%5;
    		}else if(isKeyPressed(1056784)){ //确认
    			switch(canvas.resumeState){
	    			case 0://继续游戏
	    				canvas.resumeState=-1;
	    			break;
	    			case 1://音效开关
	    				canvas.sound.toggle();
	    				// The background tune restarts only when the toggle leaves sound on.
	    				if(canvas.sound.enabled)canvas.sound.play("/sbg.mid", -1);
	    				else canvas.sound.stop();
	    			break;
	    			case 2://重新开始
	    				init();
	    			break;
	    			case 3://返回主界面
	    				clearSprites();
	    				canvas.sound.stop();
	    				canvas.setState((byte) 4);
	    			break;
	    			case 4://退出游戏
	    				canvas.running = false;
	    			break;
    			}
    		}
    		
    	}else{
	    	switch(gameState){
		    	case 1:
		    		// There is no break here, so a start key pressed in the same frame is still
		    		// handled.
		    		if(isKeyPressed(1048576)){ //暂停    
						canvas.resumeState=0;
					}
		    		if(isKeyPressed(8208)){
	            		
	            		// startStage runs 0 (red light), 1-3 (countdown), 4, 5 (go), 6 (false
	            		// start). Pressing before 5 is a false start, and pressing again in 6
	            		// restarts.
	            		if( startStage<=5 ){
	            			if( startStage<5 ){
	                			//倒计时未结束就起跑
	                			sprites[playerIndex].setAnimation(GameDraw.runFrames);
	            				for ( int i = 1; i < 4; i++ ) {
	            					sprites[(playerIndex+i)%4].setAnimation(GameDraw.standFrames);
	            				}
	            				
	            				sprites[playerIndex].velocity=10; //升速
	            				startStage=6;
	            	        }else{
	            	        	sprites[playerIndex].setAnimation(GameDraw.runFrames);
	            	        	startStage=0;
	            	        	speed=10;
	            	        	time=System.currentTimeMillis();
	            	        	gameState=2;
	            	        	for ( int i =1; i < 4; i++ ) {
	            					// Opponents get velocities -1, 0 and 1 relative to the
	            					// scrolling track, replacing the 10 to 12 they ran with during
	            					// the countdown.
	            					sprites[(playerIndex+i)%4].velocity=i-2; //升速
	            				}
	            	        }
	            		}else{
	            			if(startStage==6){
	            				init();
	            			}
	            		}
	    			}
	            break;
	            case 2:
	            	if(isKeyPressed(1048576)){ //暂停    
						canvas.resumeState=0;
						// Leaving here skips arrow handling in the frame the menu opens.
						break;
					}
	            	handleArrowKeys();
	            break;
	            case 3:
	            	if(isKeyPressed(8208)){
	            		clearSprites();
	            		canvas.sound.stop();
    					canvas.setState((byte) 4);
	            	}
	            break;
	    	}
    	}

  }

    public final void render(Graphics g) {
        switch(gameState){
        	case 0:
        		drawLoading(g);
        	break;
        	case 1:
        		drawReady(g); //起跑准备
        		drawMenu(g);	//暂停菜单
        	break;
        	case 2:
        		drawRunning(g); //开始跑
        		drawMenu(g);	//暂停菜单
        	break;
        	case 3:
        		drawGameOver(g); //结束画面
        	break;
        }
    }
    
    private void handleArrowKeys() {
    	// A hit counts only while the ruler mark is inside the 170 to 235 window, only once per
    	// sweep because drawRuler resets hitResult, and only while time marks the running phase.
    	if(xRibbon>=170&&xRibbon<=235&&hitResult==-1&&time!=0)
		{
	    	if(arrowDirection==3&&isKeyPressed(65538)
	    			||arrowDirection==2&&isKeyPressed(1025)
	    			||arrowDirection==1&&isKeyPressed(4100)
	    			||arrowDirection==0&&isKeyPressed(16392))
    		{
			 // A hit speeds the player up, lowers each opponent's relative velocity by one and
			 // makes the ruler sweep faster, so later windows hold fewer frames.
			 if(speed<10)speed++; //不能大于10
	 		 moveSprites(-1);//y坐标移动
			 rulerSpeed++;
			 hitResult = 1; 
    		}
	    	else if(isKeyPressed(87055)){
				 
				 // A wrong press costs speed only once the mark is past 80; earlier in the sweep
				 // it is ignored. Penalties are not limited to one per sweep.
				 if(xRibbon>80) {
					hitResult = 2;
					if(speed>5)speed--; //最低为5
					moveSprites(1);
					if(rulerSpeed>15)
					rulerSpeed--;
				}
			}
		}else{ 
			// Outside the window, the same press gets the same penalty.
			if(isKeyPressed(87055)){
				 
				 if(xRibbon>80){
					hitResult = 2;
					if(speed>5)speed--; //最低为5
					moveSprites(1);
					if(rulerSpeed>15)
					rulerSpeed--;
				}
			}
		}
    	
    }
    
    /**
     * Shifts the velocity of each of the three opponents by dir and clamps it to -2..2; for
     * example, a velocity of 2 with dir 1 stays 2. The player's sprite is never changed here.
     */
    private void moveSprites(int dir){
		for ( int i =1; i < 4; i++ ) {
			sprites[(playerIndex+i)%4].velocity=sprites[(playerIndex+i)%4].velocity+dir; //升速
			if( sprites[(playerIndex+i)%4].velocity>2 )
			{
				sprites[(playerIndex+i)%4].velocity=2; 
			}else if( sprites[(playerIndex+i)%4].velocity<-2 ){
				sprites[(playerIndex+i)%4].velocity=-2;
			}
		}	
    }
    private void drawGameOver(Graphics g) {
    	
    	// The image cache is cleared on every result frame, before any image for that frame is
    	// fetched.
    	GameCanvas.imageCache.clear();
    	g.setColor(0x0);
    	g.fillRect(0, 0,240,320);
        
    	// A finishState of 1, meaning exactly one runner was across when scrolling stopped,
    	// selects the "sl" images; any other count selects the "sb" images.
    	if(finishState != 1)
    	 {
    		// overFrame stops at 19, because (19+1)/4 is 5. The row overFrame/4 then stays within
    		// 0..4, each row 129 px tall.
    		if(((overFrame+1)/4)<5)overFrame++;
			GameDraw.drawImage( g, GameCanvas.getImage("sb"), 0,0, 240, 171, 0,
						75,
						0 );
			GameDraw.drawImage( g, GameCanvas.getImage("sb0"), 0, 129*(overFrame/4), 141, 129, 49,
						117,
						0 );
			// The "yl" overlay alternates between its two 34 px frames and stops once the
			// animation reaches its last row.
			if(((overFrame+1)/4)<5)
			GameDraw.drawImage( g, GameCanvas.getImage("yl"), 34*(overFrame%2), 0, 34, 23, 103,
						175,
						0 );
    	 }
    	 else{
    		 GameDraw.drawImage( g, GameCanvas.getImage("sl"), 0, 0, 240, 171, 0,
						75,
						0 );
			 // Switches between the two image pairs every 300 ms of a 600 ms cycle.
			 if(System.currentTimeMillis()%600>300){	
				 GameDraw.drawImage( g, GameCanvas.getImage("cd0"), 0, 0, 225, 170, 5,
							76,
							0 ); //闪烁
				  GameDraw.drawImage( g, GameCanvas.getImage("sl0"), 0, 0, 188, 139, 19,
							111,
							0 );
			 }else{
				 overFrame = 100;
				  GameDraw.drawImage( g, GameCanvas.getImage("cd1"), 0, 0, 225, 170, 5,
							76,
							0 ); //闪烁
				  GameDraw.drawImage( g, GameCanvas.getImage("sl0"), 0, 136, 188, 153, 19,
							95,
							0 );
			 }
			 
    	 }
		GameDraw.drawImage( g, GameCanvas.getImage("start"), 0, 0,38, 14, 88,
				280,
				Graphics.TOP |Graphics.LEFT);
		GameDraw.drawImage( g, GameCanvas.getImage("start"), 66, 0,28, 14, 126,
				280,
				Graphics.TOP |Graphics.LEFT);
	
    }
   
    private void drawMenu(Graphics g) {
    	// Draws nothing while playing; the highlight moves 29 px per item, so item 2 sits at y
    	// 185.
    	if(canvas.resumeState==-1) return;
    	GameDraw.drawImage( g, GameCanvas.getImage("pause"), 0, 0, 137, 158, 0, 120, 0 );
    	GameDraw.drawImage( g, GameCanvas.getImage("pause"), 65, 158, 15, 26, 4, 127+29*canvas.resumeState, 0 ); //选中项
    	if(canvas.sound.enabled)
    		GameDraw.drawImage( g, GameCanvas.getImage("pause"), 82, 158, 26, 26, 93, 156, 0 );
    	else
    		GameDraw.drawImage( g, GameCanvas.getImage("pause"), 109, 158, 26, 26, 93, 156, 0 );
    }

	private void drawReady(Graphics graphics) {
		// The stages below also advance the countdown, so its pace follows the frame rate.
		drawCrowd(graphics);
    	GameDraw.drawImage( graphics, GameCanvas.getImage("p_0"), 0, 0, 240, 165,0,115,0 );
		scrollBg(graphics);
    	drawSprites(graphics);
		drawRuler(graphics);
		//起跑倒计时
		switch(startStage){
		case 0:
			GameDraw.drawImage( graphics, GameCanvas.getImage("redly"), 0, 0, 130, 104, 120,
					108,
					Graphics.HCENTER|Graphics.TOP);
			if( canvas.resumeState!=-1 ) return;
			// Each countdown step lasts 12 render calls: tipFrame values 0 to 10 fail the test and
			// 11 passes. A paused frame returns first, which freezes the count.
			if(tipFrame++>10){
				startStage++;
				tipFrame=0;
			}
		break; 
		case 1:
		case 2:
			runCount(graphics);
		break;
		case 3: 
			if( canvas.resumeState!=-1 ) return;
			 
			for(int  i=0;i<4;i++){ //开始跑的动画
				// All four runners switch to animation 1 for the final count.
				sprites[i].setAnimation(1);
			}
		 	runCount(graphics);
		 break;
		case 4 : 
    		if( canvas.resumeState!=-1 ) return; //是暂停动画
			 
    		// Opponents start running at 10 to 12 px per frame while speed is still 0, so they
    		// pull ahead until the player starts. The new velocities take effect in the next
    		// scrollBg call.
    		for ( int i =1; i < 4; i++ ) {//开始动画
				sprites[(playerIndex+i)%4].setAnimation(GameDraw.runFrames);
				sprites[(playerIndex+i)%4].velocity=9+i; //初速度
			}
    		// Stage 4 lasts only this one frame.
    		startStage=5; //进入下一个循环 
    		
    		if( canvas.resumeState==-1 ) //动画
            {
    			GameDraw.drawImage( graphics, GameCanvas.getImage("start"), 0, 0,67, 14, 50,
    					290,
						Graphics.TOP |Graphics.LEFT);
            }
    	break;
    	
		case 5:{
			if( canvas.resumeState==-1 ) //动画
            {
    			GameDraw.drawImage( graphics, GameCanvas.getImage("start"), 0, 0,67, 14, 50,
    					290,
						Graphics.TOP |Graphics.LEFT);
            }
			if( canvas.resumeState!=-1 ) return; //是暂停动画
			for ( int i = 1; i < 4; i++ ) 
			{
				// Only the opponents' running animation advances; the player stays still until the
				// start key is pressed.
				sprites[(playerIndex+i)%4].nextFrame();
			}
		} 
		break;
		case 6: //抢跑
			GameDraw.drawImage( graphics, GameCanvas.getImage("qp"), 0, 0,129, 54, 120,
							100,
							Graphics.HCENTER|Graphics.BOTTOM);
			if( canvas.resumeState==-1 )
		  	{
				
				GameDraw.drawImage( graphics, GameCanvas.getImage("start"), 0, 0,38, 14, 50,
						290,
						Graphics.TOP |Graphics.LEFT);
				GameDraw.drawImage( graphics, GameCanvas.getImage("start"), 66, 0,28, 14, 88,
						290,
						Graphics.TOP |Graphics.LEFT);
		  	}
			if( canvas.resumeState!=-1 ) return; //是暂停动画
			// The player's false-start animation plays once and then holds on its last frame.
			if(sprites[playerIndex].frameIndex!=sprites[playerIndex].frameCount-1)sprites[playerIndex].nextFrame();
			break;
	}
	
}
	private void runCount(Graphics g) {
		// The digit source x is 0, 16 or 32 for startStage 1, 2 or 3.
		GameDraw.drawImage( g, GameCanvas.getImage("redly"), 16*(startStage-1), 104, 16, 18, 120,
			100,
			Graphics.HCENTER|Graphics.TOP);
		if(canvas.resumeState!=-1) return;
		// Moving from stage 3 to stage 4 starts the opponents running.
		if(tipFrame++>10){
			startStage++;
			tipFrame=0;
		}
		if(canvas.resumeState==-1)
		{
			GameDraw.drawImage( g, GameCanvas.getImage("start"), 0, 0,67, 14, 50,
				290,
				Graphics.TOP |Graphics.LEFT);
		}
	}
	private void drawCrowd(Graphics g) {
		if(canvas.resumeState==-1){
			// crowdX wraps at 240, and the two draws join the strip: with crowdX 100, source
			// 100..239 fills x 0..139 and source 0..99 fills x 140..239.
			crowdX=(crowdX+speed)%240;
		}
		GameDraw.drawImage( g, GameCanvas.getImage("peoples"), crowdX, 0, 240-crowdX, 115, 0, 0, 0 );
		GameDraw.drawImage( g, GameCanvas.getImage("peoples"), 0, 0, crowdX, 115, 240-crowdX, 0, 0 );
		// The 218 px "beij" strip repeats every 458 = 240 + 218 units of distance: at distance 0
		// it sits just off the right edge, and at 457 only its last pixel shows on the left.
		GameDraw.drawImage( g, GameCanvas.getImage("beij"), 0, 0, 218, 26, 240-distance%458, 86, 0 );
	}
	private void drawRunning(Graphics g) {
		drawCrowd(g);
		scrollBg(g);
		// Animation frames advance only while playing, so the runners freeze under the pause menu.
		if(canvas.resumeState==-1){
			if(runPhase==0){
				for ( int i = 0; i < 4; i++ ){
					sprites[i].nextFrame();
				}
			}else if(runPhase==1){
				if(distance+speed>=240)runPhase++;
				for ( int i = 0; i < 4; i++ ){
					if(sprites[i].frameCount-1!=sprites[i].frameIndex)sprites[i].nextFrame();
				}
			}
		}
		drawSprites(g);
		drawRuler(g);
	}
	private void scrollBg(Graphics g) {
		if(canvas.resumeState==-1){
			// The 120 px track tile is drawn in three slices to cover 240 px with wrap.
			trackOffset=(trackOffset+speed)%120;
			distance+=speed;
			finishNum=0;
			for ( int i = 0; i < 4; i++ ){
				// A runner's own distance gains the scroll speed plus its relative velocity, while
				// its x moves by the velocity alone, so screen position shows its gap to the
				// scrolled track.
				sprites[i].distance+=speed+sprites[i].velocity;
				// A runner past the line is pinned at finishX+200. Its velocity becomes -speed so
				// its x holds still against the scrolling track, or 0 once scrolling has
				// stopped.
				if(sprites[i].distance-200>=finishX){  		//到达终点
					sprites[i].setAnimation(GameDraw.finishFrames);
					sprites[i].distance=finishX+200;
					sprites[i].velocity=finishState==-1?-speed:0;
					finishNum++; 
					// Runners stay pinned once across, so they are counted again on every frame
					// until all four are in.
					if(finishNum==4){//都结束了
						gameState=3;
						canvas.sound.stop();
					}
				}
				sprites[i].x+=sprites[i].velocity;		//移动的坐标
			}
			// Once distance passes finishX+200, scrolling stops: distance is clamped, speed and
			// time drop to 0, which ends arrow scoring. finishState ends equal to the number of
			// runners already across. Runners still behind get speed added, so they keep their
			// ground pace on the now still screen.
			if(distance-200>=finishX&&finishState==-1){
				for ( int i = 0; i < 4; i++ ){
					if(sprites[i].distance-200>=finishX){
						finishState++;	
						sprites[i].velocity=0;
					}
					else{
						sprites[i].velocity=sprites[i].velocity+speed;
					}
				}
				
				distance=200+finishX;
				speed=0;
				time=0;
				finishState++;	
			}
		}
		// Example with trackOffset 30: source 30..119 goes to x 0..89, the full tile to x 90..209,
		// and source 0..29 to x 210..239.
		GameDraw.drawImage( g, GameCanvas.getImage("p_1"), trackOffset, 0, 120-trackOffset, 165,0,115,0 );
		GameDraw.drawImage( g, GameCanvas.getImage("p_1"), 0, 0,
				120, 165, 120-trackOffset,115,0 ); 
		GameDraw.drawImage( g, GameCanvas.getImage("p_1"), 0, 0,
				trackOffset, 165, 240-trackOffset,115,0 ); 
		
		// The start-line image slides out to the left as distance grows and is gone once distance
		// reaches 240.
		if(distance<240)GameDraw.drawImage( g, GameCanvas.getImage("p_0"), distance, 0,240-distance, 165,0,115,0 );
		
		 // The finish image enters at x 240, for example at x 190 when distance is finishX+50.
		 if(distance>finishX&&distance<=finishX+200)GameDraw.drawImage( g, GameCanvas.getImage("p_2"), 0, 0,
					68, 165, 240-(distance-finishX),115,0 ); 
	}
	private void drawSprites( Graphics g ) {
    	for ( int i = 0; i < 4; i++ ) {
			sprites[i].drawAt( sprites[i].x, sprites[i].y,g);
		}
	}
	private void drawRuler( Graphics g ) {
		GameDraw.drawImage( g, GameCanvas.getImage("ba"), 0, 0, 135, 40, 0, 320, Graphics.BOTTOM|Graphics.LEFT );
		GameDraw.drawImage( g, GameCanvas.getImage("ba"), 0, 0, 135, 40, 135, 320, Graphics.BOTTOM|Graphics.LEFT );
		GameDraw.drawImage( g, GameCanvas.getImage("jt"), 18, 56, 38, 35, 190, 280, 0 );
		GameDraw.drawImage( g, GameCanvas.getImage("button"), 56, 0, 28, 28, 2, 284, 0 );
		// Runs only while racing and not paused; the first frame after the start picks an arrow
		// without drawing it.
		if(time!=0&&canvas.resumeState==-1){
			if(arrowDirection==-1){
				arrowDirection=Math.abs(random.nextInt()%4);
			}else{
				GameDraw.drawImage( g, GameCanvas.getImage("jt"), 28*arrowDirection, 0, 28, 28, xRibbon, 280, 0 );
			}
			// With rulerSpeed 15 starting from 30, the mark steps 45, 60, ..., 225; the next step
			// would reach 240, so it wraps to 30. Four of those positions, 180 to 225, fall inside
			// the hit window.
			if(xRibbon+rulerSpeed<240){
				xRibbon+=rulerSpeed;
			}else{
				//标尺走完一轮
				xRibbon=30;
				arrowDirection=Math.abs(random.nextInt()%4);
				// A sweep with no hit costs the same as a wrong press.
				if(hitResult==-1){ //没按键则减速
					if(speed>5)speed--;
					moveSprites(1);
					if(rulerSpeed>15)rulerSpeed--;
				}
				// Reset on each sweep, so the next window can score again.
				hitResult=-1;
				GameDraw.logInfo("LOGCLASS", "JIUTOAOUAD===="+arrowDirection);
			}
			if(hitResult==1){
				GameDraw.drawImage( g, GameCanvas.getImage("tishi"), 0, 50, 52, 25, xRibbon-30, 260, 0 );
				GameDraw.drawImage( g, GameCanvas.getImage("jt"), 59, 60, 20, 21, 199, 287, 0 );
			}else if(hitResult==2){
				GameDraw.drawImage( g, GameCanvas.getImage("tishi"), 0, 0, 52, 25, xRibbon-30, 260, 0 );
			}
		}
	}
	/**
	 * The bar is drawn before the increment, so its width runs from 0 to 124 px inside the 126 px
	 * frame.
	 */
	private void drawLoading( Graphics g ) { 
      
		g.setColor( 872303);
        g.fillRect( 0, 0, 240, 320 );
      
        g.setColor(0xffcd05);
        GameDraw.drawText( g, "终极冲刺  载入中...", 120,180,Graphics.HCENTER|Graphics.TOP);
        
        GameDraw.drawImage( g, GameCanvas.getImage("load"), 0, 0,126, 9, 57,220,0);
        GameDraw.drawImage( g,GameCanvas.getImage("load"), 0, 9,loadTicks*2, 7,58,221,0);
        loadingSprite.drawAt(80,80, g );
        loadingSprite.nextFrame();
        
        loadTicks++;
        switch(loadTicks)
        {
	        case 10:
	        	//预加载
	        	GameCanvas.getImage("r0");
	        break;
	        case 63:
	        // At tick 63 the spinner is dropped and init() moves the scene to state 1.
	        loadingSprite = null;
	        init();
	        loadTicks = 0;
	         break;
	    }
     
        // Keeps the pause menu closed throughout loading.
        canvas.resumeState=-1;
    }
	
	/**
	 * Leaves every sprite slot null, so drawing states 1 to 3 again needs init() first.
	 */
	private void clearSprites(){
		for ( int i = 0; i < 4; i++ ) {
			sprites[i]=null;
		}
		GameCanvas.imageCache.clear();
  	  	System.gc();
	}
}
