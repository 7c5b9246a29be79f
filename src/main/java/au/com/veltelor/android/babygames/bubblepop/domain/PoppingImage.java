/*
 * Lists the drawable images shown on popping bubbles, each constant carrying the resource id of
 * its picture. When the enum class initialises, a static block copies all constants into a linked
 * list and shuffles it once. getRandom then rotates through that list rather than drawing
 * independently, so every constant appears once before any repeats, and the same shuffled order
 * recurs in every cycle for the life of the process. getSampleImageResourceId returns a separate
 * drawable that none of the constants use.
 */
package au.com.veltelor.android.babygames.bubblepop.domain;

import au.com.veltelor.android.babygames.bubblepop.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;

public enum PoppingImage {

	/**
	 * Declaration order has no effect on which image appears next, because the static block
	 * shuffles every constant.
	 */
	moose_cherry(R.drawable.moose_cherry),
	flower_pink_2(R.drawable.flower_pink_2),
	tomato(R.drawable.tomato),
	icecream_black(R.drawable.icecream_black),
	knight_2(R.drawable.knight_2),
	cherry_1(R.drawable.cherry_1),
	moose_orange(R.drawable.moose_orange),
	pineapple(R.drawable.pineapple),
	fish_beautiful_orange(R.drawable.fish_beautiful_orange),
	cake_white_strawberry(R.drawable.cake_white_strawberry),
	king(R.drawable.king),
	ufo(R.drawable.ufo),
	plane_toy(R.drawable.plane_toy),
	school_stamp(R.drawable.school_stamp),
	flower_sunflower(R.drawable.flower_sunflower),
	cake_slice_white_2(R.drawable.cake_slice_white_2),
	crab(R.drawable.crab),
	flower_red_1(R.drawable.flower_red_1),
	ufo_gray(R.drawable.ufo_gray),
	fish_blue_2(R.drawable.fish_blue_2),
	ship_toy_blue_1(R.drawable.ship_toy_blue_1),
	cactus_blue(R.drawable.cactus_blue),
	ship_toy_blue(R.drawable.ship_toy_blue),
	cake_slice_white_red(R.drawable.cake_slice_white_red),
	plane_2(R.drawable.plane_2),
	plane_4(R.drawable.plane_4),
	teddy_bear_2(R.drawable.teddy_bear_2),
	playground_horse(R.drawable.playground_horse),
	plane_6(R.drawable.plane_6),
	school_binder_book(R.drawable.school_binder_book),
	plane_8(R.drawable.plane_8),
	fish_blowfish(R.drawable.fish_blowfish),
	fish_blue_purple(R.drawable.fish_blue_purple),
	moose_cup(R.drawable.moose_cup),
	turtle_green_toy(R.drawable.turtle_green_toy),
	cherry(R.drawable.cherry),
	flower_yellow_2(R.drawable.flower_yellow_2),
	helicopter_toy_2(R.drawable.helicopter_toy_2),
	cake_slice_orange(R.drawable.cake_slice_orange),
	cake_slice_white(R.drawable.cake_slice_white),
	fish_kiss(R.drawable.fish_kiss),
	dragonfruit(R.drawable.dragonfruit),
	whale_windup(R.drawable.whale_windup),
	camera(R.drawable.camera),
	ship_black_base(R.drawable.ship_black_base),
	fish_angry(R.drawable.fish_angry),
	ship_toy(R.drawable.ship_toy),
	apricot(R.drawable.apricot),
	playground_turntable(R.drawable.playground_turntable),
	fish_orange_1(R.drawable.fish_orange_1),
	strawberry(R.drawable.strawberry),
	knight_1(R.drawable.knight_1),
	knight_3(R.drawable.knight_3),
	yellowplant(R.drawable.yellowplant),
	wheely_train_1(R.drawable.wheely_train_1),
	fish_hello(R.drawable.fish_hello),
	kiwifruit(R.drawable.kiwifruit),
	starfish_orange(R.drawable.starfish_orange),
	octopus_purple(R.drawable.octopus_purple),
	chalkboard(R.drawable.chalkboard),
	wheely_turtle(R.drawable.wheely_turtle),
	school_books_box(R.drawable.school_books_box),
	fish_colorful(R.drawable.fish_colorful),
	teddy_bear_light_brown(R.drawable.teddy_bear_light_brown),
	eggplant(R.drawable.eggplant),
	seahorse(R.drawable.seahorse),
	fish_pink(R.drawable.fish_pink),
	melon(R.drawable.melon),
	watermelon(R.drawable.watermelon),
	fish_blue_1(R.drawable.fish_blue_1),
	grapes(R.drawable.grapes),
	school_stapler(R.drawable.school_stapler),
	lined_paper(R.drawable.lined_paper),
	police_car_toy(R.drawable.police_car_toy),
	flower_illustration_red(R.drawable.flower_illustration_red),
	wheely_duck(R.drawable.wheely_duck),
	fish_green(R.drawable.fish_green),
	cactus_red(R.drawable.cactus_red),
	cactus_yellow(R.drawable.cactus_yellow),
	plane_1(R.drawable.plane_1),
	plane_3(R.drawable.plane_3),
	plane_5(R.drawable.plane_5),
	flower_sunflower_2(R.drawable.flower_sunflower_2),
	fruit_wierd(R.drawable.fruit_wierd),
	fish_orange(R.drawable.fish_orange),
	plane_7(R.drawable.plane_7),
	submarine(R.drawable.submarine),
	pear(R.drawable.pear),
	cake_yellow(R.drawable.cake_yellow),
	pinkplant(R.drawable.pinkplant),
	robot_toy_2(R.drawable.robot_toy_2),
	robot_1(R.drawable.robot_1),
	boat_pink(R.drawable.boat_pink),
	cake_brown(R.drawable.cake_brown),
	ship_2_toy(R.drawable.ship_2_toy),
	flowerpot(R.drawable.flowerpot),
	crab_red_2(R.drawable.crab_red_2),
	cake_strawberry(R.drawable.cake_strawberry),
	rocking_toy(R.drawable.rocking_toy),
	helicopter_toy(R.drawable.helicopter_toy),
	fish_sleepy_green(R.drawable.fish_sleepy_green),
	train_toy_4(R.drawable.train_toy_4),
	berries(R.drawable.berries),
	torch_blue_1(R.drawable.torch_blue_1),
	backpack_brown(R.drawable.backpack_brown),
	bird_purple(R.drawable.bird_purple),
	truck_green(R.drawable.truck_green),
	lantern_blue(R.drawable.lantern_blue),
	bird_black(R.drawable.bird_black),
	car_blue(R.drawable.car_blue),
	chicken_1(R.drawable.chicken_1),
	car_green(R.drawable.car_green),
	chicken_2(R.drawable.chicken_2),
	campfire(R.drawable.campfire),
	duck(R.drawable.duck),
	car_sedan_blue(R.drawable.car_sedan_blue),
	chicken_3(R.drawable.chicken_3),
	torch_blue(R.drawable.torch_blue),
	chicken_4(R.drawable.chicken_4),
	bird_aqua(R.drawable.bird_aqua),
	chicken_5(R.drawable.chicken_5),
	toucan(R.drawable.toucan),
	dog_1(R.drawable.dog_1),
	chicken_6(R.drawable.chicken_6),
	dog_2(R.drawable.dog_2),
	chicken_7(R.drawable.chicken_7),
	dog_3(R.drawable.dog_3),
	car_yellow(R.drawable.car_yellow),
	car_orange(R.drawable.car_orange),
	car_ute_green(R.drawable.car_ute_green),
	tent_red(R.drawable.tent_red),
	tent_yellow(R.drawable.tent_yellow),
	pig(R.drawable.pig),
	car_red_2(R.drawable.car_red_2),
	cluck_cluck(R.drawable.cluck_cluck),
	farm_yellow_duck(R.drawable.farm_yellow_duck),
	cow(R.drawable.cow),
	lantern_red(R.drawable.lantern_red),
	backpack(R.drawable.backpack),
	car_red(R.drawable.car_red),
	bag_school(R.drawable.bag_school),
	car_black(R.drawable.car_black),
	sheep(R.drawable.sheep),
	compass(R.drawable.compass),
	peacock(R.drawable.peacock),

	// SANDCASTLE
	BEACHBALL(R.drawable.pop_beachball),
	/**
	 * This and the neighbouring entries map to pop_-prefixed drawables, while the constants above
	 * use drawables named exactly like themselves.
	 */
	SANDALS(R.drawable.pop_sandals),
	SAND_BUCKET(R.drawable.pop_sand_bucket);
	
	/**
	 * Static final members need to be declared after the enum values. Otherwise won't exist by the time the
	 * constructor is called.
	 */	
	private static final LinkedList<PoppingImage> POPPING_IMAGES;
	static {
		// values() returns a fresh array, so the list holds its own copy of all constants, one
		// entry each.
		POPPING_IMAGES = new LinkedList<PoppingImage>();
		POPPING_IMAGES.addAll(Arrays.asList(values()));
		// This is the only shuffle; from here on the list is only rotated, so the sequence repeats
		// with a period equal to the number of constants.
		Collections.shuffle(POPPING_IMAGES);
	}
	
	/**
	 * Takes the head and re-appends it at the tail. With three constants shuffled to B, A, C,
	 * successive calls return B, A, C, B, A and so on. The method is synchronized so that the
	 * removal and re-append happen as one step, and concurrent callers can neither lose nor
	 * duplicate an image.
	 */
	public static synchronized PoppingImage getRandom() {
		// The list is never empty, because the enum has constants and each removal is followed by
		// an append, so removeFirst cannot throw here.
		PoppingImage nextImage = POPPING_IMAGES.removeFirst();
		POPPING_IMAGES.addLast(nextImage);
		return nextImage;
	}
	
	/**
	 * Static and tied to no constant, so the sample image is never handed out by getRandom.
	 */
	public static int getSampleImageResourceId() {
		return R.drawable.pop_sample;
	}
	
	/**
	 * Set once by the constructor and only read afterwards.
	 */
	private int imageResourceId;

	private PoppingImage(int imageResourceId) {
		this.imageResourceId = imageResourceId;
	}

	public int getImageResourceId() {
		return imageResourceId;
	}
}
