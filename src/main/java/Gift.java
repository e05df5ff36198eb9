//Gift class: one gift riding a lift
public final class Gift {

	float x, y, speed, dy;
	int type;   // index into tileImages: 0-1 black, 2-3 and 7 green, 4 multi, 5 blue, 6 yellow, 8-10 red
	int state;  // 0 while on the lift, counts up once it leaves the lift's end

	//reset
	final void reset(float x, float y, float speed, float dy, int type, int frames) {
		this.x = x;
		this.y = y;
		this.speed = speed;
		this.dy = dy;
		this.type = type;
		state = 0;
	}
}
